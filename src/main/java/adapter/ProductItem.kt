package adapter

import androidx.annotation.DrawableRes

/** One row of the pay screen: the product's picture, name, fee label and price (null if unknown). */
data class ProductItem(
    @DrawableRes val image: Int,
    val name: String,
    val description: String,
    val price: String?,
)

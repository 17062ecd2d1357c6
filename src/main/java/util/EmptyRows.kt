package util

/** An empty board: the rows a screen shows before anything has loaded. */
fun <T> emptyRows(): List<T> = emptyList()

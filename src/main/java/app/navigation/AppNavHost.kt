/*
 * Builds the app's Compose navigation graph, which starts at "home" and also holds the settings,
 * licenses, station, travel details and tracking paywall routes. Travel details travel outside the
 * route string: each caller writes a TravelDetails into TravelDetailsStore and only then navigates
 * to "travelDetails", whose destination reads the store once. A caller can also ask from outside
 * the graph to open details by putting a value into the optional travelDetailsFlow. The effect
 * that reacts to that value stores it, navigates and then resets the flow to null.
 */
package app.navigation

import model.SourceType
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import app.presentation.main.MainScreenHost
import app.settings2.LicenseScreenHost
import app.settings2.SettingsScreenHost
import app.station.StationScreenHost
import app.ui.details.TravelDetailsParams
import app.ui.details.TravelDetailsScreenHost
import app.util.ActionGuard
import paywall.TrainTrackingPaywallScreen
import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun AppNavHost(
    travelDetailsFlow: MutableStateFlow<TravelDetails?>? = null
) {
    // Without an outside flow, a remembered flow that stays null is collected instead, so the
    // effect below never navigates on its own.
    val selectedTravel by (
        travelDetailsFlow?.collectAsState()
            ?: remember { MutableStateFlow<TravelDetails?>(null) }.collectAsState()
    )
    val navController = rememberNavController()

    // Opens travel details handed in from outside the graph, then clears the request.
    LaunchedEffect(selectedTravel) {
        // Copying the delegated state into a local lets the null check smart-cast it.
        val travel = selectedTravel
        if (travel != null) {
            TravelDetailsStore.set(travel)
            // The store must be filled before navigating, because the destination reads it as soon
            // as it first composes.
            navController.navigate("travelDetails") {
                // Clears everything above "home" but keeps "home" itself, so Back from opened
                // details returns to the main screen.
                popUpTo("home")
            }
            // A StateFlow ignores a value equal to its current one, so clearing it lets a later
            // request for the same travel open details again.
            travelDetailsFlow?.value = null
        }
    }

    NavHost(navController = navController, startDestination = "home") {
        composable("home") {
            MainScreenHost(
                onStationClick = { stationId, name ->
                    ActionGuard.perform {
                        // Both parts are escaped so that a '/' inside an id or name cannot split
                        // the route into extra segments.
                        navController.navigate("station/${stationId.encodeRouteArgument()}/${name.encodeRouteArgument()}")
                    }
                },
                onSettingsClick = {
                    navController.navigate("settings")
                },
                onTravelClick = { id, trainNumber, brand, city, cityId, arrival, delay, relation, sourceWireName, isDeparture ->
                    val source = try {
                        // valueOf throws for a name that matches no constant, so an unknown wire
                        // name such as "foo" falls back to PL_ROZKLAD_PKP.
                        SourceType.valueOf(sourceWireName)
                    } catch (e: Exception) {
                        SourceType.PL_ROZKLAD_PKP
                    }
                    TravelDetailsStore.set(
                        TravelDetails(
                            id = id,
                            trainNumber = trainNumber,
                            brand = brand,
                            city = city,
                            cityId = cityId,
                            arrival = arrival,
                            delay = delay,
                            relation = relation,
                            source = source,
                            isDeparture = isDeparture
                        )
                    )
                    navController.navigate("travelDetails")
                }
            )
        }

        composable("settings") {
            SettingsScreenHost(
                onShowLicenses = { navController.navigate("licenses") }
            )
        }

        composable("licenses") {
            LicenseScreenHost(onBack = { navController.popBackStack() })
        }

        composable(
            route = "station/{stationId}/{name}",
            arguments = listOf(
                navArgument("stationId") { type = NavType.StringType },
                navArgument("name") { type = NavType.StringType }
            )
        ) { backStack ->
            // Navigation hands the arguments over decoded already, so a second decode would misread
            // '%' and '+'.
            val stationId = backStack.arguments?.getString("stationId") ?: return@composable
            // A missing name is shown as an empty string rather than leaving the screen blank.
            val name = backStack.arguments?.getString("name") ?: ""

            StationScreenHost(
                stationId = stationId,
                name = name,
                onBack = { navController.popBackStack() },
                onTravelClick = { id, trainNumber, brand, city, cityId, arrival, delay, relation, source, isDeparture ->
                    TravelDetailsStore.set(
                        TravelDetails(
                            id = id,
                            trainNumber = trainNumber,
                            brand = brand,
                            city = city,
                            cityId = cityId,
                            arrival = arrival,
                            delay = delay,
                            relation = relation,
                            source = source,
                            isDeparture = isDeparture
                        )
                    )
                    navController.navigate("travelDetails")
                }
            )
        }

        composable("travelDetails") {
            // Reading the store inside remember fixes which travel this entry shows, even if
            // another travel is written to the store while this entry is still composed.
            val shown = remember { TravelDetailsStore.get() }

            if (shown != null) {
                // Built once from the remembered snapshot, so recompositions hand the same params
                // object to the details screen.
                val params = remember {
                    TravelDetailsParams(
                        id = shown.id,
                        trainNumber = shown.trainNumber,
                        brand = shown.brand,
                        city = shown.city,
                        cityId = shown.cityId,
                        arrival = shown.arrival,
                        delay = shown.delay,
                        relation = shown.relation,
                        source = shown.source,
                        isDeparture = shown.isDeparture
                    )
                }
                TravelDetailsScreenHost(
                    params = params,
                    onBack = { navController.popBackStack() },
                    navController = navController
                )
            } else {
                // When the store is empty there is nothing to show, so the entry leaves itself. It
                // pops from an effect because navigating during composition is not allowed.
                LaunchedEffect(Unit) {
                    navController.popBackStack()
                }
            }
        }

        composable("trackingPaywall") {
            TrainTrackingPaywallScreen(
                onBack = { navController.popBackStack() }
            )
        }
    }
}

/** Uri.encode writes a space as %20, which navigation decodes by itself, as it does every escape. */
private fun String.encodeRouteArgument(): String = Uri.encode(this)

/*
 * Fetches train departures for a station over HTTP with Jsoup and turns them into ConnectionInfo
 * records. Every request sends the cookies of the previous response and then stores its own
 * response in the shared lastResponse field, so all calls continue one cookie session that the
 * constructor opens. getDepartures drives the flow: fetchStationId resolves the name,
 * fetchStationInfo loads the board, and filterByHours trims each group. The results are then
 * sorted and passed to fillRouteDetails, which calls findTrainRoute and, through it,
 * fetchTrainSearch for each connection. A single Gson instance parses every JSON body.
 */
package app.source.k;

import model.ConnectionInfo;
import model.SourceType;
import transit.api.model.StationSearchResponse;

import app.strings.LongText;
import app.util.TimeFormat;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import app.route.TrainSearchResult;

public class TrainScheduleClient {
    /**
     * Log tag: a LongText.format text followed by the runtime class name.
     */
    public final String tag = LongText.format(-12205153655878L)
            + getClass().getName();
    /**
     * Each request method overwrites this, and the next request reads its cookies, so the order of
     * calls decides which session cookies are sent.
     */
    public Connection.Response lastResponse;
    public String userAgent = LongText.format(-12230923459654L);
    public Gson gson = new Gson();

    /**
     * Must finish before any other method runs, since they all call lastResponse.cookies().
     * ignoreHttpErrors means an error status does not throw here; only I/O failures do.
     */
    public TrainScheduleClient() throws IOException {
        lastResponse = Jsoup.connect(LongText.format(-12754909469766L))
                .ignoreContentType(true).ignoreHttpErrors(true)
                .userAgent(userAgent).method(Connection.Method.GET).execute();
    }


    /**
     * Appends the id to a base URL and sends the session cookies, two fixed headers, a referrer
     * and the user agent. An empty body makes Gson return null, and malformed JSON makes it throw
     * JsonSyntaxException.
     */
    public final StationInfo fetchStationInfo(String id) throws IOException {
        lastResponse = Jsoup.connect(LongText.format(-15834401020998L) + id)
                .ignoreContentType(true).ignoreHttpErrors(true)
                .cookies(lastResponse.cookies())
                .header(LongText.format(-16006199712838L), LongText.format(-16036264483910L))
                .header(LongText.format(-16238127946822L), LongText.format(-16311142390854L))
                .referrer(LongText.format(-16375566900294L)).userAgent(userAgent)
                .method(Connection.Method.GET).execute();
        return gson.fromJson(lastResponse.body(), StationInfo.class);
    }


    /**
     * Loads the train run through fetchTrainSearch and returns three strings. The first joins the
     * first and last stop names; the other two are the arrival and departure of a stop whose name
     * equals trainNumber, ignoring case. When no stop matches, the first string uses another
     * separator text and the two times are LongText.format texts.
     */
    public String[] findTrainRoute(String trainNumber,
                                   String startStationId,
                                   String endStationId) throws IOException {
        TrainSearchResult searchResult = fetchTrainSearch(startStationId, endStationId);
        // An empty stop list makes get(0) throw IndexOutOfBoundsException, which fillRouteDetails
        // swallows for that connection.
        String startName = searchResult.getStops().get(0).getName();
        String endName = searchResult.getStops().get(searchResult.getStops().size() - 1).getName();

        Log.d(tag, LongText.format(-13227355872326L) + startName + LongText.format(-13317550185542L) + endName);

        // If several stops match, findAny may return any one of them.
        return searchResult.getStops().stream()
                .filter(st -> st.getName().equalsIgnoreCase(trainNumber))
                .findAny()
                .map(stop -> new String[]{
                        startName + LongText.format(-16474351148102L) + endName,
                        stop.getArrival().toString(),
                        stop.getDeparture().toString()
                })
                .orElseGet(() -> new String[]{startName + LongText.format(-16448581344326L) + endName, LongText.format(-16465761213510L), LongText.format(-16470056180806L)});
    }

    /**
     * Получает информацию об отправлениях со станции и преобразует её в удобную коллекцию
     * Этапы обработки:
     * 1. Получение данных станции
     * 2. Фильтрация по временному диапазону
     * 3. Преобразование в объекты ConnectionInfo
     * 4. Сортировка по времени отправления
     * 5. Группировка объединённых маршрутов
     * 6. Удаление записей, поглощённых при объединении
     * 7. Обогащение данными через API
     */
    public ArrayList getDepartures(String stationName, int forwardHours) throws IOException {
        // Resolves the name to an id first; an unknown name throws from fetchStationId before the
        // board is fetched.
        final String stationId = fetchStationId(stationName);

        // 1. Получаем готовую к парсингу модель
        StationInfo stationInfo = fetchStationInfo(stationId);
        Log.d(tag, LongText.format(-12832218881094L) + stationId + LongText.format(-12926708161606L));

        // Collects connections from all groups. Each target becomes one ConnectionInfo whose label
        // is the number, a separator and the name, or the number alone when the name is null; for
        // example, nr 1234 with no name gives "1234". The list is then sorted by parsing each
        // departure time as an int after a LongText.format text is replaced. The replaced text
        // must leave only digits, or parseInt throws NumberFormatException; for example, 815 then
        // sorts before 1230.
        List<ConnectionInfo> connections = new ArrayList<>();
        // Each group is filtered in place before its targets are read, so only trains inside the
        // hour window become connections.
        for (TrainGroup list : stationInfo.getStationDeparture().getTrainGroups()) {
            // 2. Фильтруем поезда по времени отправления
            filterByHours(list, forwardHours);

            // 3. Преобразуем каждый поезд в соединение
            connections.addAll(
                    list.getTargets().stream()
                            .map(item -> new ConnectionInfo(
                                    LongText.format(-16564545461318L),
                                    item.getName() != null ? item.getNr() + LongText.format(-16568840428614L) + item.getName() : String.valueOf(item.getNr()),
                                    item.getBrandName(),
                                    LongText.format(-16577430363206L),
                                    list.getName(),
                                    item.getDeparture(),
                                    LongText.format(-16581725330502L),
                                    null,
                                    item.getDeparture(),
                                    LongText.format(-16590315265094L),
                                    null,
                                    LongText.format(-16598905199686L),
                                    SourceType.SOURCE_K))
                            .collect(Collectors.toList()));
        }

        // 4. Сортируем все соединения по времени отправления
        connections.sort((first, second) -> Integer.compare(
                Integer.parseInt(first.departureTime.replace(LongText.format(-16538775657542L), LongText.format(-16547365592134L))),
                Integer.parseInt(second.departureTime.replace(LongText.format(-16551660559430L), LongText.format(-16560250494022L)))));

        // 5. Объединяем связанные маршруты и обогащаем данными
        List<ConnectionInfo> enrichedConnections = fillRouteDetails(stationName, connections);

        // Создаём новый список, содержащий обогащенные соединения
        Log.d(tag, LongText.format(-12935298096198L) + enrichedConnections.size() + LongText.format(-13021197442118L) + forwardHours + LongText.format(-13111391755334L));

        // Copies into a new ArrayList, because the declared return type is ArrayList while
        // fillRouteDetails returns a list built by Collectors.toList.
        return new ArrayList<>(enrichedConnections);
    }

    /**
     * Makes two requests. The first fills a format text with the from id and the part of
     * toStationId before a separator text to fetch the train calendars. The second fetches the
     * train named by the first calendar's first id and returns it as a TrainSearchResult.
     */
    public TrainSearchResult fetchTrainSearch(String fromStationId, String toStationId) throws IOException {
        String apiUrl = String.format(LongText.format(-13343319989318L),
                fromStationId, toStationId.split(LongText.format(-13334730054726L))[0]);

        // split treats the separator text as a regular expression and drops trailing empty parts,
        // so a toStationId that ends with the separator gets no suffix. Otherwise the suffix is
        // toStationId with every occurrence of its first part replaced by a LongText.format text,
        // then trimmed.
        if (toStationId.split(LongText.format(-13334730054726L)).length > 1)
            apiUrl += LongText.format(-13562363321414L) + toStationId.replace(toStationId.split(LongText.format(-13334730054726L))[0], LongText.format(-13592428092486L)).trim();

        lastResponse = Jsoup.connect(apiUrl)
                .ignoreContentType(true).ignoreHttpErrors(true)
                .cookies(lastResponse.cookies())
                .header(LongText.format(-13596723059782L), LongText.format(-13626787830854L))
                .header(LongText.format(-13828651293766L), LongText.format(-13901665737798L))
                .referrer(LongText.format(-13966090247238L)).userAgent(userAgent)
                .method(Connection.Method.GET).execute();
        TrainCalendars calendars = gson.fromJson(lastResponse.body(), TrainCalendars.class);

        // Throws IndexOutOfBoundsException when no calendar or no train id comes back, and
        // NullPointerException when either list is missing from the JSON.
        int trainId = calendars.getTrainCalendars().get(0).getTrainIds().get(0);
        Log.d(tag, LongText.format(-14039104691270L) + trainId);

        lastResponse = Jsoup.connect(String.format(LongText.format(-14146478873670L), trainId))
                .ignoreContentType(true).ignoreHttpErrors(true)
                .cookies(lastResponse.cookies())
                .header(LongText.format(-14275327892550L), LongText.format(-14305392663622L))
                .header(LongText.format(-14507256126534L), LongText.format(-14580270570566L))
                .referrer(LongText.format(-14644695080006L)).userAgent(userAgent)
                .method(Connection.Method.GET).execute();
        return gson.fromJson(lastResponse.body(), TrainSearchResult.class);
    }


    /**
     * Фильтрует соединения в TrainList по диапазону часов
     * Поезд остается в списке, если его время отправления попадает в любой из указанных часовых интервалов
     *
     * @param trainList список поездов для фильтрации
     * @param hourRange диапазон часов, определяет смещение от текущего часа
     */
    public final void filterByHours(TrainGroup trainList, int hourRange) {
        // Reads the current hour of day from a calendar built for the German locale; the time zone
        // is still the device default.
        Calendar actualTime = Calendar.getInstance(Locale.GERMANY);
        // Collects matches pass by pass, so the result is ordered by hour window and then by
        // original order.
        List<TrainTarget> resultList = new ArrayList<>();
        // Обрабатываем часы парами (например, 1-2, 3-4, 5-6...)
        for (int hour = 1; hour <= hourRange; hour += 2) {
            // Each pass keeps targets whose departure text contains hour now+(hour-1) or now+hour
            // followed by a suffix text. For example, at 14:00 with hourRange 3, the pass for 1
            // checks 14 and 15 and the pass for 3 checks 16 and 17, so four hours are covered. An
            // hourRange of 0 or less runs no pass and empties the group.
            final int currentHour = hour;
            // Matching is by substring anywhere in the departure text. Sums past 23 are handed to
            // TimeFormat.formatHour as they are.
            resultList.addAll(trainList.getTargets().stream()
                    // Фильтруем поезда, время которых попадает в текущий диапазон
                    .filter(connection ->
                            // Проверяем совпадение с первым или вторым часом в паре
                            connection.getDeparture().contains(
                                    TimeFormat.formatHour(actualTime.get(Calendar.HOUR_OF_DAY) + (currentHour - 1)) +
                                            LongText.format(-16521595788358L)) ||
                                    connection.getDeparture().contains(
                                            TimeFormat.formatHour(actualTime.get(Calendar.HOUR_OF_DAY) + currentHour) +
                                                    LongText.format(-16530185722950L)))
                    .collect(Collectors.toList()));
        }
        // Заменяем исходный список отфильтрованным
        trainList.setTargets(resultList);
    }

    /**
     * Заполняет детали маршрута для соединений.
     * Выполняет три этапа:
     * 1. Объединяет смежные отрезки одного поезда
     * 2. Убирает соединения, поглощённые при объединении
     * 3. Запрашивает детали маршрута для оставшихся соединений
     */
    public final List fillRouteDetails(String fromStationId, List list) {
        // Compares every ordered pair of distinct connections, giving quadratic cost, and changes
        // the ConnectionInfo objects in place. When both share a train name and neither
        // destination equals the tested marker texts, the first gains a separator and the second's
        // destination, and the second's destination is set to a LongText.format text. Step 2 then
        // drops the connections whose destination equals its own filter text.
        for (ConnectionInfo connection : (List<ConnectionInfo>) list) {
            for (ConnectionInfo l : (List<ConnectionInfo>) list) {
                if (connection != l && l.trainName.equals(connection.trainName) && !l.destination.equals(LongText.format(-13119981689926L)) && !connection.destination.equals(LongText.format(-13150046460998L))) {
                    connection.destination += LongText.format(-13180111232070L) + l.destination;
                    l.destination = LongText.format(-13197291101254L);
                }
            }
        }

        // 2. Убираем соединения, поглощённые при объединении
        List<ConnectionInfo> remaining = ((List<ConnectionInfo>) list).stream().filter(e -> !e.destination.equals(LongText.format(-16491531017286L))).collect(Collectors.toList());

        // 3. Запрашиваем детали маршрута для оставшихся соединений
        remaining.forEach(item -> {
            // Any exception, such as a failed request or an empty stop list, leaves that
            // connection with its merged destination and original times, and the loop moves on to
            // the next one.
            try {
                // The arguments map by position to findTrainRoute's trainNumber, startStationId
                // and endStationId. The station name is therefore the text compared with stop
                // names, while brand and trainName are the ids sent to fetchTrainSearch.
                String[] route = this.findTrainRoute(fromStationId, item.brand, item.trainName);
                item.destination = route[0];  // Начальная и конечная станции маршрута
                if (!route[1].isEmpty())  // Чтобы не затереть необходимое время пустой строкой из форматирования если оно есть
                    item.arrivalTime = TimeFormat.formatTime(route[1], true);

                if (!route[2].isEmpty())  // Чтобы не затереть необходимое время пустой строкой из форматирования если оно есть
                    item.departureTime = TimeFormat.formatTime(route[2], true);
            } catch (Exception ignored) {
            }   // Игнорируем ошибки для конкретных соединений
        });
        // Returns the same ConnectionInfo objects that survived step 2, now updated.
        return remaining;
    }

    /**
     * Replaces a LongText.format text in the name with another before appending the name to the
     * search URL. It then sends the session cookies, headers, referrer and user agent, like the
     * other requests.
     */
    public String fetchStationId(String stationName) throws IOException {
        lastResponse =
                Jsoup.connect(LongText.format(-15276055272518L) + stationName.replace(LongText.format(-15374839520326L), LongText.format(-15383429454918L)))
                        .ignoreContentType(true).ignoreHttpErrors(true).cookies(lastResponse.cookies())
                        .header(LongText.format(-15392019389510L), LongText.format(-15422084160582L))
                        .header(LongText.format(-15623947623494L), LongText.format(-15696962067526L))
                        .referrer(LongText.format(-15761386576966L)).userAgent(userAgent)
                        .method(Connection.Method.GET).execute();
        // The first station found is the one meant.
        StationSearchResponse response = gson.fromJson(lastResponse.body(), StationSearchResponse.class);
        // A search with no hits gives an empty list, and get(0) then throws
        // IndexOutOfBoundsException, which getDepartures does not catch.
        return response.getStations().get(0).getStationId();
    }
}

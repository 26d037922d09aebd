/*
 * Holds a province, city and district hierarchy as three parallel static lists that load fills
 * from JSON and callers read by position. provinces[i] is a province name, cities[i] holds that
 * province's city names, and districts[i][j] holds the district names of city j in province i. All
 * three lists share the province index, and the inner two also share the city index. The index
 * lookups turn names into positions and return 0 when a name is missing or an index is out of
 * range. The getters return the field lists themselves, which load clears and refills in place.
 */
package app.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 省市区数据管理
 */
public class AddressData {

    private static final List<String> provinces = new ArrayList<>();
    private static final ArrayList<List<String>> cities = new ArrayList<>();
    private static final ArrayList<List<List<String>>> districts = new ArrayList<>();

    public static ArrayList<List<String>> getCities() {
        return cities;
    }

    public static ArrayList<List<List<String>>> getDistricts() {
        return districts;
    }

    /**
     * An unknown city makes indexOf return -1, which falls back to 0. An out-of-range
     * provinceIndex throws, the exception is swallowed, and index stays 0; for example,
     * provinceIndex 5 with 3 provinces loaded returns 0.
     */
    public static int indexOfCity(int provinceIndex, String city) {
        int fallback = 0;
        int index = 0;
        try { index = cities.get(provinceIndex).indexOf(city); } catch (Exception ignore) {}
        return index >= 0 ? index : fallback;
    }

    /**
     * Uses the same fallback as indexOfCity, so both indices must be valid or the result is 0.
     */
    public static int indexOfDistrict(int provinceIndex, int cityIndex, String district) {
        int fallback = 0;
        int index = 0;
        try { index = districts.get(provinceIndex).get(cityIndex).indexOf(district); } catch (Exception ignore) {}
        return index >= 0 ? index : fallback;
    }

    /**
     * A null or unknown name yields 0, the first province.
     */
    public static int indexOfProvince(String province) {
        int fallback = 0;
        int index = 0;
        try { index = provinces.indexOf(province); } catch (Exception ignore) {}
        return index >= 0 ? index : fallback;
    }

    public static List<String> getProvinces() {
        return provinces;
    }

    public static void load(List<JSONObject> provinceList) {
        // A null or empty input returns before clearing, so earlier data stays in place.
        if (null == provinceList || provinceList.isEmpty()) return;

        provinces.clear();
        cities.clear();
        districts.clear();

        // Each key of each object is a province name. Its value is an array of objects, and each
        // key of those objects is a city name mapped to an array of district names.
        for (JSONObject obj : provinceList) {
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String provinceName = it.next();
                provinces.add(provinceName);

                // JsonUtil returns empty lists for missing or malformed arrays, so a province can
                // have no cities but still gets entries in cities and districts, which keeps the
                // three lists aligned.
                List<JSONObject> cityList = JsonUtil.getObjectList(obj, provinceName);
                List<String> cityNames = new ArrayList<>();
                List<List<String>> districtNames = new ArrayList<>();

                for (JSONObject cityObj : cityList) {
                    Iterator<String> cityIt = cityObj.keys();
                    while (cityIt.hasNext()) {
                        String cityName = cityIt.next();
                        cityNames.add(cityName);
                        districtNames.add(JsonUtil.getStringList(cityObj, cityName));
                    }
                }

                cities.add(cityNames);
                districts.add(districtNames);
            }
        }
    }
}

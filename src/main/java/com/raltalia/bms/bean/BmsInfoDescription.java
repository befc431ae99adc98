/*
 * Turns a raw BmsInfo reading into display-ready text. Scaled numbers become fixed-decimal strings
 * with units, a running time in seconds becomes a day/hour/minute/second string, and status codes
 * become label and colour pairs. The constructor and updateDescription share one routine that
 * reads the BmsInfo getters once and stores the results in fields, which the getters then return
 * with no further work. The BmsInfo itself is kept too, because getVoltageDiff recomputes from it
 * on each call. All formatting uses Locale.CHINA, so decimals print with a dot.
 */
package com.raltalia.bms.bean;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BmsInfoDescription {

    private String runningTime;
    private String overallVoltage;
    private String overallCurrent;
    private String leftCapacity;
    private int leftPercent;
    private String totalCapacity;
    private String power;
    private String maximumSingleVoltage;
    private String minimumSingleVoltage;
    private int maximumSerialNumber;
    private int minimumSerialNumber;
    private String averageVoltage;
    private List<String> temperatures;
    private List<String> singleVoltages;
    private String realCapacity;
    private String dsVoltage;
    private String dischargeMosVoltage;
    private String chargeMosVoltage;
    /**
     * Each Pair holds a display label first and a hex RGB colour string second. Off (code 0) is
     * grey #cbcbcb, code 1 of the tube tables and code 4 of the balance table are green #58e520,
     * and every other code, known or unknown, is red #ff0000.
     */
    private Pair<String, String> chargeTubeFlag;
    private Pair<String, String> dischargeTubeFlag;
    private Pair<String, String> balanceState;
    private int validCount;

    /**
     * Kept so getVoltageDiff can work from the raw values rather than from the formatted strings.
     */
    private BmsInfo bmsInfo;

    public BmsInfoDescription(BmsInfo info) {
        updateDescription(info);
    }

    /**
     * Replaces every formatted field from info in one pass, so one instance can be reused across
     * readings. A null info clears bmsInfo but returns before any field is touched. The strings
     * from the previous reading (or nulls, when built from null) stay visible through the getters,
     * while getVoltageDiff would then throw a NullPointerException.
     */
    public void updateDescription(BmsInfo info) {
        this.bmsInfo = info;
        if (info == null) {
            return;
        }
        this.runningTime = getRunningTime(info.getRunningTime());
        // Voltages and currents held in tenths are divided back and shown with one decimal, e.g. a
        // raw 523 becomes "52.3 V".
        this.overallVoltage = String.format(Locale.CHINA, "%.1f V", info.getOverallVoltage()/10.0);
        this.overallCurrent = String.format(Locale.CHINA, "%.1f A", info.getOverallCurrent()/10.0);
        // Remaining capacity is divided by 1,000,000, while totalCapacity below is divided by
        // 1,000, so the two raw values come in different scales; e.g. 25,000,000 gives "25.000
        // AH".
        this.leftCapacity = String.format(Locale.CHINA, "%.3f AH", info.getLeftCapacity()/1000000.0);
        this.leftPercent = info.getLeftPercent();
        this.totalCapacity = String.format(Locale.CHINA, "总容量 %.3f AH", info.getTotalCapacity()/1000.0);
        // Multiplies the two raw tenths values, so the product is in hundredths and is divided by
        // 100, then rounded to a whole number: 520 and 150 give 780.0, shown as "780 W".
        this.power = String.format(Locale.CHINA, "%.0f W", info.getOverallVoltage() * info.getOverallCurrent() / 100.0);
        // Cell voltages are divided by 1000 and kept to three decimals, e.g. 3345 gives "3.345 V".
        this.maximumSingleVoltage = String.format(Locale.CHINA, "%.3f V", info.getMaximumSingleVoltage()/1000.0);
        this.minimumSingleVoltage = String.format(Locale.CHINA, "%.3f V", info.getMinimumSingleVoltage()/1000.0);
        this.averageVoltage = String.format(Locale.CHINA, "%.3f V", info.getAverageVoltage()/1000.0);
        this.temperatures = temperatureList(info.getTemperatures());
        this.singleVoltages = singleVoltageList(info.getSingleVoltages());
        this.chargeTubeFlag = chargeTubeDisplay(info.getChargeTubeFlag());
        this.dischargeTubeFlag = dischargeTubeDisplay(info.getDischargeTubeFlag());
        this.balanceState = balanceDisplay(info.getBalanceState());
        this.realCapacity = String.format(Locale.CHINA, "%.3f AH", info.getRealCapacity()/1000000.0);
        this.dsVoltage = String.format(Locale.CHINA, "%.1f V", info.getDsVoltage()/10.0);
        this.dischargeMosVoltage = String.format(Locale.CHINA, "%.1f V", info.getDischargeMosVoltage()/10.0);
        this.chargeMosVoltage = String.format(Locale.CHINA, "%.1f V", info.getChargeMosVoltage()/10.0);
        this.validCount = info.getValidCount();
        this.maximumSerialNumber = info.getMaximumSerialNumber();
        this.minimumSerialNumber = info.getMinimumSerialNumber();
    }

    public String getVoltageDiff() {
        // Computes from the stored BmsInfo instead of the formatted strings, so it needs a
        // non-null reading. For example, maximum 3400 and minimum 3320 give "0.080 V".
        return String.format(Locale.CHINA, "%.3f V", bmsInfo.getMaximumSingleVoltage()/1000.0 - bmsInfo.getMinimumSingleVoltage()/1000.0);
    }


    /**
     * Splits seconds into units by integer division and remainders, e.g. 90061 gives min 1501,
     * hours 25, then day 1 and hour 1, mins 1, seconds 1, so the result is "01天01小时01分钟01秒". It is
     * a separate overload from the getter of the same name and does not change the stored field.
     */
    public String getRunningTime(long runningTimeSec) {
        long min = runningTimeSec / 60;
        long hours = min / 60;
        int day = 0;
        // Days are split off only once hours reach 24; below that, hours stays the full hour
        // count.
        if (hours >= 24) {
            day = (int) (hours / 24);
            hours = (int) (hours % 24);
        }
        int hour = (int) hours;
        int mins = (int) (min % 60);
        int seconds = (int) (runningTimeSec % 60);
        StringBuilder stringBuilder = new StringBuilder();
        // A unit is left out when it is zero, even one between nonzero units, but seconds are
        // always printed: 86405 gives "01天05秒" and 0 gives "00秒".
        if (day > 0) {
            stringBuilder.append(String.format(Locale.CHINA, "%02d天", day));
        }
        if (hour > 0) {
            stringBuilder.append(String.format(Locale.CHINA, "%02d小时", hour));
        }
        if (mins > 0) {
            stringBuilder.append(String.format(Locale.CHINA, "%02d分钟", mins));
        }
        stringBuilder.append(String.format(Locale.CHINA, "%02d秒", seconds));
        return stringBuilder.toString();
    }

    /**
     * Keeps input order and size, so an empty list gives an empty list, as does a list never set.
     */
    private List<String> temperatureList(List<Integer> temps) {
        List<String> strings = new ArrayList<>();
        if (temps == null) return strings;
        for (Integer temp : temps) {
            // Each value is printed as a whole number followed by the ℃ sign, with no scaling.
            strings.add(String.format(Locale.CHINA, "%d℃", temp));
        }
        return strings;
    }

    /**
     * Same shape as temperatureList, but each value is divided by 1000 and printed with three
     * decimals; a null list gives a new empty list.
     */
    private List<String> singleVoltageList(List<Integer> singleVoltages) {
        List<String> strings = new ArrayList<>();
        if (singleVoltages == null) return strings;
        for (Integer voltage : singleVoltages) {
            strings.add(String.format(Locale.CHINA, "%.3f V", voltage/1000.0));
        }
        return strings;
    }

    /**
     * Maps a charge tube status code to its label and colour. Codes 11 and 19, and any value
     * outside 0 to 22, fall through to the unknown-state pair.
     */
    private Pair<String, String> chargeTubeDisplay(int status) {
        switch (status) {
            case 0:
                return new Pair<>("关闭", "#cbcbcb");

            case 1:
                return new Pair<>("开启", "#58e520");

            case 2:
                return new Pair<>("单体过压", "#ff0000");

            case 3:
                return new Pair<>("过流保护", "#ff0000");

            case 4:
                return new Pair<>("电池充满", "#ff0000");

            case 5:
                return new Pair<>("总压过压", "#ff0000");

            case 6:
                return new Pair<>("电池过温", "#ff0000");

            case 7:
                return new Pair<>("功率过温", "#ff0000");

            case 8:
                return new Pair<>("电流异常", "#ff0000");

            case 9:
                return new Pair<>("均衡线掉串", "#ff0000");

            case 10:
                return new Pair<>("主板过温", "#ff0000");

            case 12:
                return new Pair<>("开启失败", "#ff0000");

            case 13:
                return new Pair<>("放电管异常", "#ff0000");

            case 14:
                return new Pair<>("等待", "#ff0000");

            case 15:
                return new Pair<>("手动关闭", "#ff0000");

            case 16:
                return new Pair<>("二级过压", "#ff0000");

            case 17:
                return new Pair<>("低温保护", "#ff0000");

            case 18:
                return new Pair<>("压差超限", "#ff0000");

            case 20:
                return new Pair<>("单体校验异常", "#ff0000");

            case 21:
                return new Pair<>("电流异常", "#ff0000");

            case 22:
                return new Pair<>("总压单体异常", "#ff0000");
        }
        return new Pair<>("未知状态", "#ff0000");
    }

    /**
     * Shares codes 0 and 1 and most protection labels with chargeTubeDisplay, but differs at 2, 4,
     * 5, 11, 12, 14 and 16, so each code must be looked up in its own table. Code 19 and values
     * outside 0 to 22 return the unknown pair.
     */
    private Pair<String, String> dischargeTubeDisplay(int status) {
        switch (status) {
            case 0:
                return new Pair<>("关闭", "#cbcbcb");

            case 1:
                return new Pair<>("开启", "#58e520");

            case 2:
                return new Pair<>("单体欠压", "#ff0000");

            case 3:
                return new Pair<>("过流保护", "#ff0000");

            case 4:
                return new Pair<>("二级过流", "#ff0000");

            case 5:
                return new Pair<>("总压欠压", "#ff0000");

            case 6:
                return new Pair<>("电池过温", "#ff0000");

            case 7:
                return new Pair<>("功率过温", "#ff0000");

            case 8:
                return new Pair<>("电流异常", "#ff0000");

            case 9:
                return new Pair<>("均衡线掉串", "#ff0000");

            case 10:
                return new Pair<>("主板过温", "#ff0000");

            case 11:
                return new Pair<>("充电开启", "#ff0000");

            case 12:
                return new Pair<>("短路保护", "#ff0000");

            case 13:
                return new Pair<>("放电管异常", "#ff0000");

            case 14:
                return new Pair<>("开启失败", "#ff0000");

            case 15:
                return new Pair<>("手动关闭", "#ff0000");

            case 16:
                return new Pair<>("二级欠压", "#ff0000");

            case 17:
                return new Pair<>("低温保护", "#ff0000");

            case 18:
                return new Pair<>("压差超限", "#ff0000");

            case 20:
                return new Pair<>("单体校验异常", "#ff0000");

            case 21:
                return new Pair<>("电流异常", "#ff0000");

            case 22:
                return new Pair<>("总压单体异常", "#ff0000");
        }
        return new Pair<>("未知状态", "#ff0000");
    }

    /**
     * Only codes 0 to 4 and 10 are listed. Code 0 is grey, code 4 green and the rest red, and any
     * other code returns the unknown pair.
     */
    private Pair<String, String> balanceDisplay(int status) {
        switch (status) {
            case 0:
                return new Pair<>("关闭", "#cbcbcb");

            case 1:
                return new Pair<>("超过极限均衡", "#ff0000");

            case 2:
                return new Pair<>("充电压差均衡", "#ff0000");

            case 3:
                return new Pair<>("均衡过温", "#ff0000");

            case 4:
                return new Pair<>("自动均衡", "#58e520");

            case 10:
                return new Pair<>("主板过温", "#ff0000");
        }

        return new Pair<>("未知状态", "#ff0000");
    }

    /**
     * Returns the reading last passed in, which is null after updateDescription(null).
     */
    public BmsInfo getBmsInfo() {
        return bmsInfo;
    }

    public String getOverallVoltage() {
        return overallVoltage;
    }

    public String getOverallCurrent() {
        return overallCurrent;
    }

    public String getLeftCapacity() {
        return leftCapacity;
    }

    /**
     * Passed through as the raw int, unlike the formatted values around it.
     */
    public int getLeftPercent() {
        return leftPercent;
    }

    public String getTotalCapacity() {
        return totalCapacity;
    }

    public String getPower() {
        return power;
    }

    public String getMaximumSingleVoltage() {
        return maximumSingleVoltage;
    }

    public String getMinimumSingleVoltage() {
        return minimumSingleVoltage;
    }

    /**
     * Serial numbers are taken as raw ints with no offset applied.
     */
    public int getMaximumSerialNumber() {
        return maximumSerialNumber;
    }

    public int getMinimumSerialNumber() {
        return minimumSerialNumber;
    }

    public String getAverageVoltage() {
        return averageVoltage;
    }

    /**
     * Returns the list built by the last non-null update. Each update builds a fresh ArrayList, so
     * a caller holding the old list does not see later readings.
     */
    public List<String> getTemperatures() {
        return temperatures;
    }

    public List<String> getSingleVoltages() {
        return singleVoltages;
    }

    public int getValidCount() {
        return validCount;
    }

    /**
     * Returns the stored string; the overload that takes seconds formats a new value and leaves
     * this field unchanged.
     */
    public String getRunningTime() {
        return runningTime;
    }

    public String getRealCapacity() {
        return realCapacity;
    }

    public String getDsVoltage() {
        return dsVoltage;
    }

    public String getDischargeMosVoltage() {
        return dischargeMosVoltage;
    }

    public String getChargeMosVoltage() {
        return chargeMosVoltage;
    }

    /**
     * Null until a non-null BmsInfo has been applied, like every formatted field.
     */
    public Pair<String, String> getChargeTubeFlag() {
        return chargeTubeFlag;
    }

    public Pair<String, String> getDischargeTubeFlag() {
        return dischargeTubeFlag;
    }

    public Pair<String, String> getBalanceState() {
        return balanceState;
    }
}

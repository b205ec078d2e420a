/*
 * Derives indicator series (Williams %R, Bollinger bands, RSI, KDJ and MACD) from candles stored
 * in a TreeMap and read in ascending key order. Each public series method first copies the map's
 * values into a list, then computes one value per candle from a window ending at that candle.
 * Leading positions that lack a full window are filled with zeros, or with zero Boll objects. For
 * inputs long enough to cover that leading fill, each returned list lines up index for index with
 * the candles. The static period fields set both the window lengths and the fill lengths, and
 * getMax/getMin find bounds across these series over an index range.
 */
package com.obronia.ybk.utils;

import com.obronia.ybk.entity.Boll;
import com.obronia.ybk.entity.KlinePayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CalculateUtils {

    /**
     * Window lengths in candles; they are public and static, so changing one affects every later
     * call, and the KDJ and MACD fill counts are derived from them.
     */
    public static int WR_N = 10;
    public static int WR_N1 = 6;
    public static int RSI_N1 = 6;
    public static int RSI_N2 = 12;
    public static int RSI_N3 = 24;
    public static int KDJ_N = 9;
    public static int KDJ_M1 = 3;
    public static int KDJ_M2 = 3;
    private static int MACD_N1 = 12;
    public static int MACD_N2= 26;
    public static int MACD_N = 9;

    /**
     * Returns two lists, %R over WR_N candles and then over WR_N1 candles; a null or empty map
     * yields two empty lists.
     */
    public static List<List<Float>> getWR(TreeMap<Long, KlinePayload> OHLCData) {
        List<List<Float>> wr_data = new ArrayList<List<Float>>();
        List<Float> wrList = new ArrayList<Float>();
        List<Float> wroneList = new ArrayList<Float>();
        if (OHLCData != null && OHLCData.size() > 0) {
            Iterator iterator = OHLCData.entrySet().iterator();
            List<KlinePayload> payloads = new ArrayList<KlinePayload>();
            float wr;
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                KlinePayload ohlc = (KlinePayload) entry.getValue();
                payloads.add(ohlc);
            }
            for (int i = 0; i < payloads.size(); i++) {
                // A value needs WR_N candles ending at i, so with WR_N = 10 indices 0 to 8 get 0
                // and index 9 is the first real value.
                if (i >= WR_N - 1) {
                    wr = calculateWR(payloads, i, WR_N);
                    wrList.add(wr);
                } else {
                    wrList.add((float) 0);
                }
            }
            for (int i = 0; i < payloads.size(); i++) {
                if (i >= WR_N1 - 1) {
                    wr = calculateWR(payloads, i, WR_N1);
                    wroneList.add(wr);
                } else {
                    wroneList.add((float) 0);
                }
            }
        }
        wr_data.add(wrList);
        wr_data.add(wroneList);
        return wr_data;
    }

    /**
     * Williams %R is 100 * (highest high - close) / (highest high - lowest low) over the n candles
     * from index - n + 1 to index, and the caller must ensure index >= n - 1. Example: high 12,
     * low 8 and close 10 give 100 * 2 / 4 = 50.
     */
    private static float calculateWR(List<KlinePayload> payloads, int index, int n) {
        double maxPrice = 0;
        double minPrice = 0;
        double highPrice = 0;
        double lowPrice = 0;
        for (int j = index; j >= index - n + 1; j--) {
            highPrice = payloads.get(j).getHighPrice();
            if (j == index) {
                maxPrice = highPrice;
            } else {
                if (maxPrice < highPrice) {
                    maxPrice = highPrice;
                }
            }
        }
        for (int j = index; j >= index - n + 1; j--) {
            lowPrice = payloads.get(j).getLowPrice();
            if (j == index) {
                minPrice = lowPrice;
            } else {
                if (minPrice > lowPrice) {
                    minPrice = lowPrice;
                }
            }
        }
        // A flat window would divide by zero, so the high is raised by 1 instead; high = low =
        // close = 5 gives 100 * (6 - 5) / (6 - 5) = 100.
        if (maxPrice == minPrice) {
            maxPrice += 1;
        }
        float wr = (float) (100 * (maxPrice - payloads.get(index).getClosePrice()) / (maxPrice - minPrice));
        return wr;
    }

    /**
     * Bollinger bands over a fixed 20-candle window: the middle is the mean close, and the bands
     * lie two standard deviations either side.
     */
    public static List<Boll> getBollList(TreeMap<Long, KlinePayload> OHLCData) {
        List<Boll> bolls = new ArrayList<Boll>();
        if (OHLCData != null && OHLCData.size() > 0) {
            Iterator iterator = OHLCData.entrySet().iterator();
            List<KlinePayload> payloads = new ArrayList<KlinePayload>();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                KlinePayload ohlc = (KlinePayload) entry.getValue();
                payloads.add(ohlc);
            }
            // The 19 zero entries are added whenever the map is non-empty, so a map with fewer
            // than 20 candles still returns 19 entries, while longer maps return one entry per
            // candle.
            for (int x = 0; x < 19; x++) {
                Boll oneBoll = new Boll(0, 0, 0);
                bolls.add(oneBoll);
            }
            for (int i = 19; i < payloads.size(); i++) {
                Boll oneBoll = new Boll();
                float boll = calculateBoll(payloads, i);
                float uboll = boll + STD(payloads, i) * 2;
                float lboll = boll - STD(payloads, i) * 2;
                oneBoll.setBoll(boll);
                oneBoll.setUboll(uboll);
                oneBoll.setLboll(lboll);
                bolls.add(oneBoll);
            }
            return bolls;
        }
        return bolls;
    }

    /**
     * Mean of the 20 closes ending at index; index must be at least 19 or get throws.
     */
    private static float calculateBoll(List<KlinePayload> payloads, int index) {
        float sum = 0;
        for (int k = index; k >= index - 20 + 1; k--) {
            sum += payloads.get(k).getClosePrice();
        }
        return sum / 20;
    }

    /**
     * Population standard deviation (dividing by 20, not 19) of the same 20 closes. Example: ten
     * closes of 9 and ten of 11 give mean 10 and variance 1, so the bands are 8 and 12.
     */
    private static float STD(List<KlinePayload> payloads, int index) {
        float md;
        float sum = 0;
        for (int k = index; k >= index - 20 + 1; k--) {
            sum += payloads.get(k).getClosePrice();
        }
        md = sum / 20;
        float md2 = 0;
        for (int k = index; k >= index - 20 + 1; k--) {
            float m = payloads.get(k).getClosePrice() - md;
            md2 += (payloads.get(k).getClosePrice() - md) * m;
        }
        md2 = md2 / 20;
        md2 = (float) Math.sqrt(md2);
        return md2;
    }

    /**
     * Returns three RSI lists for RSI_N1, RSI_N2 and RSI_N3 in that order, each with one value per
     * candle; empty input gives three empty lists.
     */
    public static List<List<Float>> getRSI(TreeMap<Long, KlinePayload> OHLCData) {
        List<List<Float>> RSI_data = new ArrayList<List<Float>>();
        List<Float> rsiList1 = new ArrayList<Float>();
        List<Float> rsiList2 = new ArrayList<Float>();
        List<Float> rsiList3 = new ArrayList<Float>();
        if (OHLCData != null && OHLCData.size() > 0) {
            Iterator iterator = OHLCData.entrySet().iterator();
            List<KlinePayload> payloads = new ArrayList<KlinePayload>();
            float rsi;
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                KlinePayload ohlc = (KlinePayload) entry.getValue();
                payloads.add(ohlc);
            }
            for (int i = 0; i < OHLCData.size(); i++) {
                // RSI over n steps needs n + 1 closes, hence i >= n rather than n - 1; with RSI_N1
                // = 6, index 6 is the first value, using the steps from close 0 to close 6.
                if (i >= RSI_N1) {
                    rsi = calculateRSI(payloads, i, RSI_N1);
                    rsiList1.add(rsi);
                } else {
                    rsiList1.add((float) 0);
                }
                if (i >= RSI_N2) {
                    rsi = calculateRSI(payloads, i, RSI_N2);
                    rsiList2.add(rsi);
                } else {
                    rsiList2.add((float) 0);
                }
                if (i >= RSI_N3) {
                    rsi = calculateRSI(payloads, i, RSI_N3);
                    rsiList3.add(rsi);
                } else {
                    rsiList3.add((float) 0);
                }

            }
        }
        RSI_data.add(rsiList1);
        RSI_data.add(rsiList2);
        RSI_data.add(rsiList3);
        return RSI_data;
    }

    /**
     * RSI = 100 * (sum of gains) / (sum of absolute moves) over the n close-to-close steps ending
     * at index. For example, steps of +2, -1 and +1 give 100 * 3 / 4 = 75. A window with no moves
     * gives the neutral 50.
     */
    private static float calculateRSI(List<KlinePayload> payloads, int index, int n) {
        double gainSum = 0;
        double sum = 0;
        double closePrice = 0;
        double lastclosePrice = 0;
        for (int j = index; j >= index - n + 1; j--) {
            // Skips steps that would read before the first candle; with getRSI's thresholds j
            // stays at 1 or more, so nothing is skipped from there.
            if (j <= 0) {
                continue;
            }
            closePrice = payloads.get(j).getClosePrice();
            lastclosePrice = payloads.get(j - 1).getClosePrice();
            gainSum += gain(closePrice, lastclosePrice);
            sum += Math.abs(closePrice - lastclosePrice);
        }
        float rsi = sum == 0 ? 50 : (float) (100 * gainSum / sum);
        return rsi;
    }

    /**
     * Positive part of the close-to-close change; a fall counts as 0 gain but still adds to the
     * absolute sum in calculateRSI.
     */
    private static double gain(double closePrice, double lastclosePrice) {
        double gain = 0;
        if ((closePrice - lastclosePrice) < 0) {
            gain = 0;
        } else {
            gain = closePrice - lastclosePrice;
        }
        return gain;
    }

    /**
     * Returns K, D and J lists. K for candle i averages three RSVs, so its first value is at KDJ_N
     * + KDJ_M1 - 2 = 10. D averages three K values and starts at KDJ_N + KDJ_M1 + KDJ_M2 - 3 = 12,
     * which is also where J = 3K - 2D starts.
     */
    public static List<List<Float>> getKDJ(TreeMap<Long, KlinePayload> OHLCData) {
        List<List<Float>> KDJ_data = new ArrayList<List<Float>>();
        List<Float> K_data = new ArrayList<Float>();
        List<Float> D_data = new ArrayList<Float>();
        List<Float> J_data = new ArrayList<Float>();
        if (OHLCData != null && OHLCData.size() > 0) {
            Iterator iterator = OHLCData.entrySet().iterator();
            List<KlinePayload> payloads = new ArrayList<KlinePayload>();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                KlinePayload ohlc = (KlinePayload) entry.getValue();
                payloads.add(ohlc);
            }
            // The K fill count KDJ_N + 1 equals the first K index KDJ_N + KDJ_M1 - 2 only while
            // KDJ_M1 is 3; otherwise K_data positions no longer match candle positions, which the
            // D and J steps rely on.
            for (int i = 0; i < KDJ_N + 1; i++) {
                K_data.add((float) 0);
            }
            for (int i = 0; i < KDJ_N + KDJ_M1 + KDJ_M2 - 3; i++) {
                D_data.add((float) 0);
            }
            for (int i = 0; i < KDJ_N + KDJ_M1 + KDJ_M2 - 3; i++) {
                J_data.add((float) 0);
            }
            for (int i = 0; i < OHLCData.size(); i++) {
                if (i >= KDJ_N + KDJ_M1 - 2) {
                    float K = calculateK(payloads, i, KDJ_N);
                    K_data.add(K);
                }
            }
            for (int i = 0; i < OHLCData.size(); i++) {
                if (i >= KDJ_N + KDJ_M1 + KDJ_M2 - 3) {
                    float D = calculateD(i, KDJ_M2, K_data);
                    D_data.add(D);
                }
            }
            for (int i = 0; i < OHLCData.size(); i++) {
                if (i >= KDJ_N + KDJ_M1 + KDJ_M2 - 3) {
                    // Here K_data and D_data both hold candle i's value at position i, so J pairs
                    // matching K and D.
                    float J = 3 * K_data.get(i) - 2 * D_data.get(i);
                    J_data.add(J);
                }
            }
        }
        KDJ_data.add(K_data);
        KDJ_data.add(D_data);
        KDJ_data.add(J_data);
        return KDJ_data;
    }

    private static float calculateD(int index, int n, List<Float> k_data) {
        float sum = 0;
        for (int j = index; j >= index - n + 1; j--) {
            sum += k_data.get(j);
        }
        return sum / n;
    }

    /**
     * K for candle index is the simple mean of KDJ_M1 RSV values, taken for n-candle windows
     * ending at index, index - 1 and index - 2 when KDJ_M1 = 3. The oldest window reaches back to
     * index - KDJ_M1 - n + 2, which must be 0 or more.
     */
    private static float calculateK(List<KlinePayload> payloads, int index, int n) {
        double sum = 0;
        double rsv;
        double closePrice = 0;
        double maxPrice = 0;
        double minPrice = 0;
        double highPrice = 0;
        double lowPrice = 0;
        for (int x = 0; x < KDJ_M1; x++) {
            for (int j = index - x; j >= index - x - n + 1; j--) {
                highPrice = payloads.get(j).getHighPrice();
                if (j == index - x) {
                    maxPrice = highPrice;
                } else {
                    if (maxPrice < highPrice) {
                        maxPrice = highPrice;
                    }
                }
            }
            for (int j = index - x; j >= index - x - n + 1; j--) {
                lowPrice = payloads.get(j).getLowPrice();
                if (j == index - x) {
                    minPrice = lowPrice;
                } else {
                    if (minPrice > lowPrice) {
                        minPrice = lowPrice;
                    }
                }
            }
            closePrice = payloads.get(index - x).getClosePrice();
            rsv = RSV(closePrice, maxPrice, minPrice);
            sum += rsv;
        }
        return (float) (sum / KDJ_M1);
    }

    /**
     * RSV = 100 * (close - lowest low) / (highest high - lowest low). Example: high 20, low 10 and
     * close 15 give 50. A flat window uses high + 1 as the top, so high = low = close = 5 gives 0.
     */
    private static double RSV(double closePrice, double maxPrice,
                              double minPrice) {
        double num = 0;
        num = (maxPrice - minPrice) == 0 ? maxPrice + 1 : maxPrice;
        num = 100 * (closePrice - minPrice) / (num - minPrice);
        return num;
    }

    /**
     * Returns the DIF, DEA and MACD bar lists. If an exception is caught before the three adds at
     * the end, the returned outer list is empty.
     */
    public static List<List<Float>> getMACD(TreeMap<Long, KlinePayload> OHLCData) {
        List<List<Float>> macdList = new ArrayList<List<Float>>();
        try {
            List<Float> DIFList = new ArrayList<Float>();
            List<Float> DEAList = new ArrayList<Float>();
            List<Float> MACDList = new ArrayList<Float>();
            if (OHLCData != null && OHLCData.size() > 0) {
                Iterator iterator = OHLCData.entrySet().iterator();
                List<KlinePayload> payloads = new ArrayList<KlinePayload>();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    KlinePayload ohlc = (KlinePayload) entry.getValue();
                    payloads.add(ohlc);
                }
                for (int i = 0; i < MACD_N2 - 1; i++) {
                    DIFList.add((float) 0);
                }
                for (int i = 0; i < OHLCData.size(); i++) {
                    // DIF = EMA(12) - EMA(26); the 26-close EMA first fits at index MACD_N2 - 1 =
                    // 25, so earlier positions hold 0.
                    if (i >= MACD_N2 - 1) {
                        float ema12 = calculateEMA(payloads, MACD_N1, i);
                        float ema26 = calculateEMA(payloads, MACD_N2, i);
                        float dif = ema12 - ema26;
                        DIFList.add(dif);
                    }
                }

                for (int i = 0; i < MACD_N + MACD_N2 - 2; i++) {
                    DEAList.add((float) 0);
                }
                for (int i = 0; i < DIFList.size(); i++) {
                    // DEA averages the MACD_N DIF values ending at i, so it starts at MACD_N +
                    // MACD_N2 - 2 = 33, where the oldest of those nine values is index 25, the
                    // first real DIF.
                    if (i >= MACD_N + MACD_N2 - 2) {
                        float dea = calculateDEA(DIFList, MACD_N, i);
                        DEAList.add(dea);
                    }
                }
                for (int i = 0; i < MACD_N + MACD_N2 - 2; i++) {
                    MACDList.add((float) 0);
                }
                for (int i = 0; i < DIFList.size(); i++) {
                    if (i >= MACD_N + MACD_N2 - 2) {
                        // The bar is twice the gap between DIF and DEA, and both lists are aligned
                        // with the candles at index i.
                        float macd = 2 * (DIFList.get(i) - DEAList.get(i));
                        MACDList.add(macd);
                    }
                }
            }
            macdList.add(DIFList);
            macdList.add(DEAList);
            macdList.add(MACDList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macdList;
    }

    /**
     * Applies the same weighted recurrence as calculateEMA to the n DIF values from index - n + 1
     * to index.
     */
    private static float calculateDEA(List<Float> difList, int n, int index) {
        double y = 0;
        for (int i = 1; i <= n; i++) {
            int k = index - n + i;
            try {
                y = (2 * difList.get(k) + (i - 1) * y)
                        / (i + 1);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return (float) y;
    }

    /**
     * Runs y = (2 * x + (i - 1) * y) / (i + 1) over only the n closes ending at index, oldest
     * first, so the first close seeds y and later closes weigh more. The last step gives the
     * newest close weight 2 / (n + 1). Example with n = 2 and closes 10, 13: y = 20 / 2 = 10, then
     * (26 + 10) / 3 = 12. If k goes out of range, the loop stops and the partial y is returned.
     */
    private static float calculateEMA(List<KlinePayload> payloads, int n, int index) {
        double y = 0;
        for (int i = 1; i <= n; i++) {
            int k = index - n + i;
            try {
                y = (2 * payloads.get(k).getClosePrice() + (i - 1) * y)
                        / (i + 1);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return (float) y;
    }

    /**
     * Largest value among the three lists over [start, end). Only when start is 0 is max seeded
     * from the first DIF; otherwise it starts at 0, so the result is never below 0. An exception,
     * such as end running past a list's size, is printed and the maximum found so far is returned.
     */
    public static float getMax(List<Float> diflist, List<Float> dealist, List<Float> macdlist, int start,
                               int end) {
        float max = 0;
        try {
            for (int i = start; i < end; i++) {
                float dif = diflist.get(i);
                if (i == 0) {
                    max = dif;
                } else {
                    if (dif > max) {
                        max = dif;
                    }
                }
            }
            for (int i = start; i < end; i++) {
                float dea = dealist.get(i);
                if (dea > max) {
                    max = dea;
                }
            }
            for (int i = start; i < end; i++) {
                float macd = macdlist.get(i);
                if (macd > max) {
                    max = macd;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return max;
    }

    /**
     * Two-list form of getMax over DIF and DEA, with the same seeding rule and exception handling.
     */
    public static float getMax(List<Float> diflist, List<Float> dealist, int start,
                               int end) {
        float max = 0;
        try {
            for (int i = start; i < end; i++) {
                float dif = diflist.get(i);
                if (i == 0) {
                    max = dif;
                } else {
                    if (dif > max) {
                        max = dif;
                    }
                }
            }
            for (int i = start; i < end; i++) {
                float dea = dealist.get(i);
                if (dea > max) {
                    max = dea;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return max;
    }

    /**
     * Smallest value among the three lists over [start, end). It mirrors getMax, so with start
     * above 0 the seed is 0 and the result is never above 0.
     */
    public static float getMin(List<Float> diflist, List<Float> dealist, List<Float> macdlist, int start,
                               int end) {
        float min = 0;
        try {
            for (int i = start; i < end; i++) {
                float dif = diflist.get(i);
                if (i == 0) {
                    min = dif;
                } else {
                    if (dif < min) {
                        min = dif;
                    }
                }
            }
            for (int i = start; i < end; i++) {
                float dea = dealist.get(i);
                if (dea < min) {
                    min = dea;
                }
            }
            for (int i = start; i < end; i++) {
                float macd = macdlist.get(i);
                if (macd < min) {
                    min = macd;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return min;
    }

    /**
     * Two-list form of getMin over DIF and DEA, with the same seeding rule and exception handling.
     */
    public static float getMin(List<Float> diflist, List<Float> dealist, int start,
                               int end) {
        float min = 0;
        try {
            for (int i = start; i < end; i++) {
                float dif = diflist.get(i);
                if (i == 0) {
                    min = dif;
                } else {
                    if (dif < min) {
                        min = dif;
                    }
                }
            }
            for (int i = start; i < end; i++) {
                float dea = dealist.get(i);
                if (dea < min) {
                    min = dea;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return min;
    }
}

// Replacement server (stands in for the app's SOAP server): HRV.asmx, the six-index measurements.
// Each uploaded R-R series (table HRVIndex) is analysed on arrival into one composite row and
// twelve index results (table HRVResult, one version for both): mean heart rate, SDNN, RMSSD,
// R-R spread, and LF (0.04-0.15 Hz) / HF (0.15-0.4 Hz) power of the series resampled at 4 Hz.
// The twelve indexes and the HRV age are plain scales of those numbers (a stand-in for the
// vendor's models): indexes 1-4 and 7-10 run from -50 to 50, 5, 6, 11 and 12 from 0 to 100.
package org.tempuri.server.asmx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class HRV extends Asmx {
    private static final String[] INDEX = {"RecordTime", "Type", "R2r", "MacAddress", "Memo", "AppInfo"};
    private static final String[][] NAMES = {{"Mind", "Mind fitness"}, {"Body", "Body fitness"}, {"Mind", "Mood stability"},
            {"Mind", "Stress tension"}, {"Mind", "Mind fatigue"}, {"Body", "Body fatigue"}, {"Stress", "Cumulative stress"},
            {"Stress", "Long-term stress"}, {"Body", "Digestion function"}, {"Sleep", "Sleep quality"},
            {"Sleep", "Dream quality"}, {"Sleep", "Sleep deepness"}};

    /** id, password, RecordTime, Type, R2r (ms, comma separated), MacAddress, Memo, AppInfo: 0 with ServerId. */
    public void AddIndexRecordV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("ServerId", 0);
            return;
        }
        Map<String, String> data = ECG.fields(c, INDEX);
        data.put("Status", "A");
        data.put("LastUpdate", ECG.now());
        Store.Row row = a.table("HRVIndex").add(data);
        analyse(a, row);
        c.result(0).put("ServerId", row.id);
    }

    /** The fields of AddIndexRecordV2 (MacAddress aside) and IndexID: 0, or 3 when there is no such record. */
    public void UpdateIndexRecordV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Map<String, String> data = ECG.fields(c, INDEX);
        data.remove("MacAddress");
        data.put("Status", "U");
        data.put("LastUpdate", ECG.now());
        c.result(a.table("HRVIndex").update(c.getInt("IndexID", -1), data) == null ? 3 : 0);
    }

    public void GetIndexRecordVersion(Call c) {
        version(c, "HRVIndex");
    }

    /** id, password, StartDate, EndDate, strId: 0 with jsonIndex, the measurements in range. */
    public void GetIndexRecordByDate(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonIndex", "");
            return;
        }
        c.result(0).put("jsonIndex", json(ECG.rows(ECG.inRange(a.table("HRVIndex"), c), "IndexID")));
    }

    /** userAccount, password, Version: 0 with jsonSyncIndex [{Maxversion, jsonIndex}]. */
    public void SyncIndexRecord(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("jsonSyncIndex", "");
            return;
        }
        Store.Table t = a.table("HRVIndex");
        c.result(0).put("jsonSyncIndex", batch(t, ECG.rows(t.since(ECG.version(c.get("Version"))), "IndexID"), "jsonIndex"));
    }

    /** id, password: 0 with Version, the version of the analyses (results and composite indexes). */
    public void GetIndexResultVersion(Call c) {
        version(c, "HRVResult");
    }

    /** id, password, StartDate, EndDate, strId: 0 with jsonIndexResult, the index results in range. */
    public void GetIndexResultByDate(Call c) {
        byDate(c, "Result", "jsonIndexResult");
    }

    /** userAccount, password, Version: 0 with jsonSyncIndexResult [{Maxversion, jsonIndexResult}]. */
    public void SyncIndexResult(Call c) {
        sync(c, "Result", "jsonSyncIndexResult", "jsonIndexResult");
    }

    /** id, password, StartDate, EndDate, strId: 0 with jsonMeasCompositeIndex, the composite indexes in range. */
    public void GetMeasCompositeIndexByDate(Call c) {
        byDate(c, "Composite", "jsonMeasCompositeIndex");
    }

    /** userAccount, password, Version: 0 with jsonSyncMeasCompositeIndex [{Maxversion, jsonMCIResult}]. */
    public void SyncMeasCompositeIndex(Call c) {
        sync(c, "Composite", "jsonSyncMeasCompositeIndex", "jsonMCIResult");
    }

    private void version(Call c, String table) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put("Version", "");
            return;
        }
        c.result(0).put("Version", a.table(table).version);
    }

    private void byDate(Call c, String kind, String answer) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put(answer, "");
            return;
        }
        c.result(0).put(answer, json(of(kind, ECG.inRange(a.table("HRVResult"), c))));
    }

    private void sync(Call c, String kind, String answer, String listName) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1).put(answer, "");
            return;
        }
        Store.Table t = a.table("HRVResult");
        c.result(0).put(answer, batch(t, of(kind, t.since(ECG.version(c.get("Version")))), listName));
    }

    private static String batch(Store.Table t, List<Map<String, String>> rows, String listName) {
        Map<String, Object> batch = new LinkedHashMap<>();
        batch.put("Maxversion", String.valueOf(t.version));
        batch.put(listName, rows);
        return json(List.of(batch));
    }

    /** The analysis rows of one kind, with their id under the name the app reads. */
    private static List<Map<String, String>> of(String kind, List<Store.Row> rows) {
        List<Store.Row> picked = new ArrayList<>();
        for (Store.Row r : rows)
            if (kind.equals(r.data.get("Kind")))
                picked.add(r);
        List<Map<String, String>> out = ECG.rows(picked, kind.equals("Result") ? "IndexResultID" : "MeasurementCompositeIndexID");
        for (Map<String, String> m : out)
            m.remove("Kind");
        return out;
    }

    /** Stores the composite indexes and the twelve index results of one measurement. */
    private static void analyse(Store.Account a, Store.Row index) {
        List<Double> rr = new ArrayList<>();
        for (String s : index.data.get("R2r").split(","))
            try {
                rr.add(Double.parseDouble(s.trim()));
            } catch (NumberFormatException skip) {
            }
        Store.Table t = a.table("HRVResult");
        Map<String, String> base = new LinkedHashMap<>();
        base.put("IndexID", String.valueOf(index.id));
        base.put("RecordTime", index.data.get("RecordTime"));
        Map<String, String> m = new LinkedHashMap<>(base);
        m.put("Kind", "Composite");
        m.put("Type", index.data.get("Type"));
        if (rr.size() < 3) {
            for (String k : new String[] {"SDNN", "SDNNRatio", "LF", "LFRatio", "LFPercent", "LFPercentRatio", "HF", "HFRatio",
                    "LFHF", "LFHFRatio", "HeartRate", "HRVAge", "RRSpread", "AnsType"})
                m.put(k, "");
            m.put("AnalysisStatus", "1");
            t.add(m);
            return;
        }
        double mean = 0, min = Double.MAX_VALUE, max = 0, var = 0, sq = 0;
        for (double v : rr) {
            mean += v;
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        mean /= rr.size();
        for (int i = 0; i < rr.size(); i++) {
            var += (rr.get(i) - mean) * (rr.get(i) - mean);
            if (i > 0)
                sq += (rr.get(i) - rr.get(i - 1)) * (rr.get(i) - rr.get(i - 1));
        }
        double sdnn = Math.sqrt(var / rr.size()), rmssd = Math.sqrt(sq / (rr.size() - 1));
        double[] power = bands(rr, mean);
        double lf = power[0], hf = power[1], lfhf = hf > 0 ? lf / hf : 0, lfPercent = lf + hf > 0 ? 100 * lf / (lf + hf) : 0;
        double heartRate = 60000 / mean, spread = 100 * (max - min) / mean;
        long age = Math.round(100 - 1.2 * sdnn);
        m.put("SDNN", f(sdnn));
        m.put("SDNNRatio", f(sdnn / 50));
        m.put("LF", f(lf));
        m.put("LFRatio", f(lf / 500));
        m.put("LFPercent", f(lfPercent));
        m.put("LFPercentRatio", f(lfPercent / 50));
        m.put("HF", f(hf));
        m.put("HFRatio", f(hf / 500));
        m.put("LFHF", f(lfhf));
        m.put("LFHFRatio", f(lfhf / 1.5));
        m.put("HeartRate", f(heartRate));
        m.put("HRVAge", String.valueOf(age < 10 ? 9 : age > 99 ? 999 : age));
        m.put("RRSpread", f(spread));
        m.put("AnalysisStatus", "0");
        m.put("AnsType", lfhf > 2 ? "Sympathetic" : lfhf < 0.5 ? "Parasympathetic" : "Balanced");
        t.add(m);
        long[] value = {s(sdnn - 50), s(70 - heartRate), s(rmssd - 30), s(20 * (lfhf - 1.5)), p(100 - 2 * sdnn), p(heartRate - 30),
                s(50 - sdnn), s(30 - rmssd), s(lfPercent - 50), s(50 - lfPercent), p(100 - lfPercent), p(sdnn + rmssd)};
        for (int i = 0; i < 12; i++) {
            Map<String, String> r = new LinkedHashMap<>(base);
            r.put("Kind", "Result");
            r.put("IndexParamTypeID", String.valueOf(i + 1));
            r.put("IndexTypeName", NAMES[i][0]);
            r.put("IndexName", NAMES[i][1]);
            r.put("IndexValue", String.valueOf(value[i]));
            r.put("IndexUnit", "");
            t.add(r);
        }
    }

    /** LF and HF power (ms^2) of the series resampled at 4 Hz, by a plain discrete Fourier transform. */
    private static double[] bands(List<Double> rr, double mean) {
        List<Double> x = new ArrayList<>();
        double end = 0;
        for (double v : rr)
            end += v;
        double t = rr.get(0), beat = rr.get(0);
        for (int i = 1; t < end; t += 250) {
            while (i < rr.size() && beat + rr.get(i) <= t)
                beat += rr.get(i++);
            x.add((i < rr.size() ? rr.get(i) : rr.get(rr.size() - 1)) - mean);
        }
        int n = x.size();
        double lf = 0, hf = 0;
        for (int k = 1; k < n / 2; k++) {
            double hz = 4.0 * k / n, re = 0, im = 0;
            if (hz < 0.04 || hz > 0.4)
                continue;
            for (int j = 0; j < n; j++) {
                re += x.get(j) * Math.cos(2 * Math.PI * k * j / n);
                im -= x.get(j) * Math.sin(2 * Math.PI * k * j / n);
            }
            double p = 2 * (re * re + im * im) / ((double) n * n);
            if (hz < 0.15)
                lf += p;
            else
                hf += p;
        }
        return new double[] {lf, hf};
    }

    private static long s(double v) {
        return Math.max(-50, Math.min(50, Math.round(v)));
    }

    private static long p(double v) {
        return Math.max(0, Math.min(100, Math.round(v)));
    }

    private static String f(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }
}

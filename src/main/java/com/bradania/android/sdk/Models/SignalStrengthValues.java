/*
 * Builds counts of cellular signal readings from SignalStrength samples, with one map per metric
 * per radio technology, each mapping a reading to how often it occurred. insertSignalStrengthValue
 * takes the NR level from the sample's text. On API 29 and later it then walks the per-cell
 * strength list, checks each reading with the SignalLevels helpers and records it. Older devices
 * instead get a GSM ASU-based reading plus LTE values fetched by reflection.
 * getOverallSignalStrength picks one representative RSRP, and getJsonValue exports the maps that
 * are not empty as nested JSON. Counts only grow; nothing here clears them.
 */
package com.bradania.android.sdk.Models;

import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.location.SignalLevels.GsmSignalLevels;
import com.bradania.android.sdk.location.SignalLevels.LteSignalLevels;
import com.bradania.android.sdk.location.SignalLevels.NrSignalLevels;
import com.bradania.android.sdk.location.SignalLevels.TdscdmaSignalLevels;
import com.bradania.android.sdk.location.SignalLevels.WcdmaSignalLevels;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each map's key is a reading as the platform reports it, and its value is the number of times
 * that reading was recorded. For the LTE RSRP, WCDMA RSCP and GSM RSSI maps, the key can also be
 * Integer.MAX_VALUE, stored as a placeholder when the fallbacks fail. The maps are public and can
 * be changed from outside.
 */
public class SignalStrengthValues {

    // 5G
    public HashMap<Integer, Integer> lNR_SS_SINR = new HashMap<>();
    public HashMap<Integer, Integer> lNR_SS_RSRQ = new HashMap<>();
    public HashMap<Integer, Integer> lNR_SS_RSRP = new HashMap<>();
    public HashMap<Integer, Integer> lNR_CSI_SINR = new HashMap<>();
    public HashMap<Integer, Integer> lNR_CSI_RSRQ = new HashMap<>();
    public HashMap<Integer, Integer> lNR_CSI_RSRP = new HashMap<>();
    public HashMap<Integer, Integer> lNR_LEVEL = new HashMap<>();

    // LTE
    public HashMap<Integer, Integer> lLTE_RSRP = new HashMap<>();
    public HashMap<Integer, Integer> lLTE_RSRQ = new HashMap<>();
    public HashMap<Integer, Integer> lLTE_RSSNR = new HashMap<>();
    public HashMap<Integer, Integer> lLTE_CQI = new HashMap<>();
    public HashMap<Integer, Integer> lLTE_RSSI = new HashMap<>();
    public HashMap<Integer, Integer> lLTE_LEVEL = new HashMap<>();
    public HashMap<Integer, Integer> lLTE_TIMING_ADVANCE = new HashMap<>();

    // WCDMA
    public HashMap<Integer, Integer> lWCDMA_RSCP = new HashMap<>();
    public HashMap<Integer, Integer> lWCDMA_ECNO = new HashMap<>();

    //TDSCDMA
    public HashMap<Integer, Integer> lTDSCDMA_RSRP = new HashMap<>();
    public HashMap<Integer, Integer> lTDSCDMA_LEVEL = new HashMap<>();

    //GSM
    public HashMap<Integer, Integer> lGSM_RSSI = new HashMap<>();
    public HashMap<Integer, Integer> lGSM_BER = new HashMap<>();
    public HashMap<Integer, Integer> lGSM_LEVEL = new HashMap<>();
    public HashMap<Integer, Integer> lGSM_TIMING_ADVANCE = new HashMap<>();

    /**
     * Returns the first key in HashMap iteration order from the LTE RSRP map, then from the NR
     * SS-RSRP map, else -1. Counts are not consulted, so the result is one recorded reading rather
     * than the most frequent one. The LTE placeholder Integer.MAX_VALUE can also be returned.
     */
    public Integer getOverallSignalStrength() {
        if (!lLTE_RSRP.keySet().isEmpty()) {
            // The body returns on its first pass, so only one element of the key set is ever read.
            for (Integer signal : lLTE_RSRP.keySet()) {
                return signal;
            }
        }
        if (!lNR_SS_RSRP.keySet().isEmpty()) {
            for (Integer signal : lNR_SS_RSRP.keySet()) {
                return signal;
            }
        }

        return -1;
    }

    /**
     * Any exception reaching the outer catch, including a NumberFormatException from the NR level
     * text, is logged and ends the call. Increments already made stay, and the metrics after that
     * point are skipped for this sample.
     */
    public void insertSignalStrengthValue(SignalStrength signalStrength) {
        try {
            String toString = signalStrength.toString();
            // Read from the text on every API level; a value that is not empty but is not a plain
            // integer makes parseInt throw.
            String nrLevel = parseParameter(toString, "nrLevel");
            if (!nrLevel.isEmpty()) {
                increaseIntegerValue(lNR_LEVEL, Integer.parseInt(nrLevel));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                List<CellSignalStrength> cellSignalStrengths = signalStrength.getCellSignalStrengths();
                // One flag per technology, so only the first cell of each type in the list is
                // recorded per call; a second LTE cell, for example, adds nothing.
                boolean nr = false, lte = false, wcdma = false, tdscdma = false, gsm = false;
                for (CellSignalStrength cellStrength : cellSignalStrengths) {
                    if (cellStrength instanceof CellSignalStrengthNr && !nr) {
                        CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) cellStrength;

                        // A valid* helper rejects a value by returning null. Only accepted
                        // readings are counted, and the raw getter value is stored, not the
                        // helper's result.
                        if (NrSignalLevels.validSsSinr(cellSignalStrengthNr.getSsSinr()) != null) {
                            increaseIntegerValue(lNR_SS_SINR, cellSignalStrengthNr.getSsSinr());
                        }
                        if (NrSignalLevels.validSsRsrq(cellSignalStrengthNr.getSsRsrq()) != null) {
                            increaseIntegerValue(lNR_SS_RSRQ, cellSignalStrengthNr.getSsRsrq());
                        }
                        // If SS-RSRP is rejected, getDbm is tried against the same check and, if
                        // it passes, stored in the same SS-RSRP map.
                        if (NrSignalLevels.validRsrp(cellSignalStrengthNr.getSsRsrp()) != null) {
                            increaseIntegerValue(lNR_SS_RSRP, cellSignalStrengthNr.getSsRsrp());
                        } else {
                            if (NrSignalLevels.validRsrp(cellSignalStrengthNr.getDbm()) != null) {
                                increaseIntegerValue(lNR_SS_RSRP, cellSignalStrengthNr.getDbm());
                            }
                        }
                        if (NrSignalLevels.validCsiSinr(cellSignalStrengthNr.getCsiSinr()) != null) {
                            increaseIntegerValue(lNR_CSI_SINR, cellSignalStrengthNr.getCsiSinr());
                        }
                        if (NrSignalLevels.validCsiRsrq(cellSignalStrengthNr.getCsiRsrq()) != null) {
                            increaseIntegerValue(lNR_CSI_RSRQ, cellSignalStrengthNr.getCsiRsrq());
                        }
                        if (NrSignalLevels.validRsrp(cellSignalStrengthNr.getCsiRsrp()) != null) {
                            increaseIntegerValue(lNR_CSI_RSRP, cellSignalStrengthNr.getCsiRsrp());
                        }
                        if (NrSignalLevels.validLevel(cellSignalStrengthNr.getLevel()) != null) {
                            increaseIntegerValue(lNR_LEVEL, cellSignalStrengthNr.getLevel());
                        }

                        nr = true;
                    } else if (cellStrength instanceof CellSignalStrengthLte && !lte) {
                        CellSignalStrengthLte cellSignalStrengthLte = (CellSignalStrengthLte) cellStrength;
                        // If RSRP is rejected, the ASU level is converted and checked again. If
                        // either step yields null, Integer.MAX_VALUE is stored, so each LTE cell
                        // handled adds exactly one RSRP count.
                        if (LteSignalLevels.validRsrp(cellSignalStrengthLte.getRsrp()) != null) {
                            increaseIntegerValue(lLTE_RSRP, cellSignalStrengthLte.getRsrp());
                        } else {
                            Integer signalLevel = LteSignalLevels.fromAsuLevel(cellSignalStrengthLte.getAsuLevel());
                            if (signalLevel != null) {
                                signalLevel = LteSignalLevels.validRsrp(signalLevel);
                            }
                            if (signalLevel == null) {
                                signalLevel = Integer.MAX_VALUE;
                            }
                            increaseIntegerValue(lLTE_RSRP, signalLevel);
                        }
                        if (LteSignalLevels.validRsrq(cellSignalStrengthLte.getRsrq()) != null) {
                            increaseIntegerValue(lLTE_RSRQ, cellSignalStrengthLte.getRsrq());
                        }
                        // Integer division truncates toward zero before the check and the store;
                        // 125 becomes 12 and -35 becomes -3.
                        if (LteSignalLevels.validRssnr(cellSignalStrengthLte.getRssnr() / 10) != null) {
                            increaseIntegerValue(lLTE_RSSNR, cellSignalStrengthLte.getRssnr() / 10);
                        }
                        if (LteSignalLevels.validCqi(cellSignalStrengthLte.getCqi()) != null) {
                            increaseIntegerValue(lLTE_CQI, cellSignalStrengthLte.getCqi());
                        }
                        if (LteSignalLevels.validRssi(cellSignalStrengthLte.getRssi()) != null) {
                            increaseIntegerValue(lLTE_RSSI, cellSignalStrengthLte.getRssi());
                        }
                        if (LteSignalLevels.validLevel(cellSignalStrengthLte.getLevel()) != null) {
                            increaseIntegerValue(lLTE_LEVEL, cellSignalStrengthLte.getLevel());
                        }
                        if (LteSignalLevels.validTimingAdvance(cellSignalStrengthLte.getTimingAdvance()) != null) {
                            increaseIntegerValue(lLTE_TIMING_ADVANCE, cellSignalStrengthLte.getTimingAdvance());
                        }
                        lte = true;

                    } else if (cellStrength instanceof CellSignalStrengthWcdma && !wcdma) {
                        CellSignalStrengthWcdma cellSignalStrengthWcdma = (CellSignalStrengthWcdma) cellStrength;

                        // getEcNo needs API 30, and its value is recorded without any range check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            increaseIntegerValue(lWCDMA_ECNO, cellSignalStrengthWcdma.getEcNo());
                        }
                        if (WcdmaSignalLevels.validRscp(cellSignalStrengthWcdma.getDbm()) != null) {
                            increaseIntegerValue(lWCDMA_RSCP, cellSignalStrengthWcdma.getDbm());
                        } else {
                            Integer signalLevel = WcdmaSignalLevels.fromAsuLevel(cellSignalStrengthWcdma.getAsuLevel());
                            if (signalLevel != null) {
                                signalLevel = WcdmaSignalLevels.validRscp(signalLevel);
                            }
                            if (signalLevel == null) {
                                signalLevel = Integer.MAX_VALUE;
                            }
                            increaseIntegerValue(lWCDMA_RSCP, signalLevel);
                        }
                        wcdma = true;

                    } else if (cellStrength instanceof CellSignalStrengthTdscdma && !tdscdma) {
                        CellSignalStrengthTdscdma cellSignalStrengthTdscdma = (CellSignalStrengthTdscdma) cellStrength;

                        // No placeholder is stored here: if both RSCP and getDbm are rejected, the
                        // TD-SCDMA RSRP map is left unchanged.
                        if (TdscdmaSignalLevels.validRscp(cellSignalStrengthTdscdma.getRscp()) != null) {
                            increaseIntegerValue(lTDSCDMA_RSRP, cellSignalStrengthTdscdma.getRscp());
                        } else {
                            if (TdscdmaSignalLevels.validRscp(cellSignalStrengthTdscdma.getDbm()) != null) {
                                increaseIntegerValue(lTDSCDMA_RSRP, cellSignalStrengthTdscdma.getDbm());
                            }
                        }
                        if (TdscdmaSignalLevels.validLevel(cellSignalStrengthTdscdma.getLevel()) != null) {
                            increaseIntegerValue(lTDSCDMA_LEVEL, cellSignalStrengthTdscdma.getLevel());
                        }
                        tdscdma = true;

                    } else if (cellStrength instanceof CellSignalStrengthGsm && !gsm) {
                        CellSignalStrengthGsm cellSignalStrengthGsm = (CellSignalStrengthGsm) cellStrength;

                        // Uses the same ASU fallback and Integer.MAX_VALUE placeholder as the LTE
                        // RSRP branch.
                        if (GsmSignalLevels.validRssi(cellSignalStrengthGsm.getDbm()) != null) {
                            increaseIntegerValue(lGSM_RSSI, cellSignalStrengthGsm.getDbm());
                        } else {
                            Integer signalLevel = GsmSignalLevels.fromAsuLevel(cellSignalStrengthGsm.getAsuLevel());
                            if (signalLevel != null) {
                                signalLevel = GsmSignalLevels.validRssi(signalLevel);
                            }
                            if (signalLevel == null) {
                                signalLevel = Integer.MAX_VALUE;
                            }
                            increaseIntegerValue(lGSM_RSSI, signalLevel);
                        }
                        if (GsmSignalLevels.validBitErrorRate(cellSignalStrengthGsm.getBitErrorRate()) != null) {
                            increaseIntegerValue(lGSM_BER, cellSignalStrengthGsm.getBitErrorRate());
                        }
                        if (GsmSignalLevels.validLevel(cellSignalStrengthGsm.getLevel()) != null) {
                            increaseIntegerValue(lGSM_LEVEL, cellSignalStrengthGsm.getLevel());
                        }
                        if (GsmSignalLevels.validTimingAdvance(cellSignalStrengthGsm.getTimingAdvance()) != null) {
                            increaseIntegerValue(lGSM_TIMING_ADVANCE, cellSignalStrengthGsm.getTimingAdvance());
                        }

                        gsm = true;
                    }
                }
            } else {
                // Below API 29 the GSM ASU value is converted with the GSM mapping, but checked
                // against the WCDMA RSCP range and stored in the WCDMA map. A null conversion
                // becomes Integer.MAX_VALUE, which is recorded only if validRscp accepts it.
                Integer signalLevel = GsmSignalLevels.fromAsuLevel(signalStrength.getGsmSignalStrength());
                if (signalLevel == null) {
                    signalLevel = Integer.MAX_VALUE;
                }
                if (WcdmaSignalLevels.validRscp(signalLevel) != null) {
                    increaseIntegerValue(lWCDMA_RSCP, signalLevel);
                }

                // The LTE getters are looked up by name at runtime and share one try block. If a
                // method is missing or a call fails, the failure is logged and the remaining
                // lookups are skipped: a failure on getLteRsrq leaves RSSNR and CQI unrecorded,
                // while RSRP stays counted.
                try {
                    Class parent = signalStrength.getClass();

                    Method methodLteRsrp = parent.getMethod("getLteRsrp");
                    // invoke returns an Object, so the (int) cast unboxes it; a result that is not
                    // an Integer throws and goes to the catch below.
                    signalLevel = (int) methodLteRsrp.invoke(signalStrength);
                    if (LteSignalLevels.validRsrp(signalLevel) != null) {
                        increaseIntegerValue(lLTE_RSRP, signalLevel);
                    }

                    Method methodLteRsrq = parent.getMethod("getLteRsrq");
                    signalLevel = (int) methodLteRsrq.invoke(signalStrength);
                    if (LteSignalLevels.validRsrq(signalLevel) != null) {
                        increaseIntegerValue(lLTE_RSRQ, signalLevel);
                    }

                    Method methodLteRssnr = parent.getMethod("getLteRssnr");
                    // The cast binds before the division, so the value is unboxed first and then
                    // divided by 10 with truncation.
                    signalLevel = (int) methodLteRssnr.invoke(signalStrength) / 10;
                    if (LteSignalLevels.validRssnr(signalLevel) != null) {
                        increaseIntegerValue(lLTE_RSSNR, signalLevel);
                    }

                    Method methodLteCqi = parent.getMethod("getLteCqi");
                    signalLevel = (int) methodLteCqi.invoke(signalStrength);
                    if (LteSignalLevels.validCqi(signalLevel) != null) {
                        increaseIntegerValue(lLTE_CQI, signalLevel);
                    }
                } catch (Throwable e) {
                    EDebug.l(e);
                }
            }

        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    /**
     * Creates the entry at 1 the first time a key is seen and adds one after that; recording -95
     * three times leaves {-95: 3}.
     */
    private void increaseIntegerValue(HashMap<Integer, Integer> map, Integer key) {
        if (map.containsKey(key)) {
            Integer value = map.get(key);
            map.put(key, ++value);
        } else {
            map.put(key, 1);
        }
    }

    /**
     * Returns the text between the first '=' and the first space after the first match of param,
     * with commas removed; "nrLevel=2, x" gives "2". A missing param yields "", which the caller
     * skips. If no space follows, or the space comes before '=', the tail starting at param is
     * returned, and the caller's parseInt then fails.
     */
    private String parseParameter(String state, String param) {
        String result = "";
        try {
            result = state.substring(state.indexOf(param));
            result = result.substring(result.indexOf("=") + 1, result.indexOf(" "));
            result = result.replace(",", "");
        } catch (Exception e) {
            // keeps whatever was parsed before the failure
        }
        return result;
    }

    /**
     * Metrics with no readings are left out entirely, so a consumer must read a missing key such
     * as GSM_BER as no data, not as zero.
     */
    public JSONObject getJsonValue() {
        JSONObject jObjectData = new JSONObject();

        // 5G
        putJsonValue(jObjectData, "NR_SS_SINR", lNR_SS_SINR);
        putJsonValue(jObjectData, "NR_SS_RSRQ", lNR_SS_RSRQ);
        putJsonValue(jObjectData, "NR_SS_RSRP", lNR_SS_RSRP);
        putJsonValue(jObjectData, "NR_CSI_SINR", lNR_CSI_SINR);
        putJsonValue(jObjectData, "NR_CSI_RSRQ", lNR_CSI_RSRQ);
        putJsonValue(jObjectData, "NR_CSI_RSRP", lNR_CSI_RSRP);
        putJsonValue(jObjectData, "NR_LEVEL", lNR_LEVEL);

        // LTE
        putJsonValue(jObjectData, "LTE_RSRP", lLTE_RSRP);
        putJsonValue(jObjectData, "LTE_RSRQ", lLTE_RSRQ);
        putJsonValue(jObjectData, "LTE_RSSNR", lLTE_RSSNR);
        putJsonValue(jObjectData, "LTE_CQI", lLTE_CQI);
        putJsonValue(jObjectData, "LTE_RSSI", lLTE_RSSI);
        putJsonValue(jObjectData, "LTE_LEVEL", lLTE_LEVEL);
        putJsonValue(jObjectData, "LTE_TIMING_ADVANCE", lLTE_TIMING_ADVANCE);

        // WCDMA
        putJsonValue(jObjectData, "WCDMA_RSCP", lWCDMA_RSCP);
        putJsonValue(jObjectData, "WCDMA_ECNO", lWCDMA_ECNO);

        //TDSCDMA
        putJsonValue(jObjectData, "TDSCDMA_RSRP", lTDSCDMA_RSRP);
        putJsonValue(jObjectData, "TDSCDMA_LEVEL", lTDSCDMA_LEVEL);

        //GSM
        putJsonValue(jObjectData, "GSM_RSSI", lGSM_RSSI);
        putJsonValue(jObjectData, "GSM_BER", lGSM_BER);
        putJsonValue(jObjectData, "GSM_LEVEL", lGSM_LEVEL);
        putJsonValue(jObjectData, "GSM_TIMING_ADVANCE", lGSM_TIMING_ADVANCE);

        return jObjectData;
    }

    /**
     * Builds the nested value-to-count object, keyed by stringified readings such as "-95", and
     * attaches it only when the map has entries.
     */
    private void putJsonValue(JSONObject jsonObject, String key, HashMap<Integer, Integer> lValues) {
        try {
            JSONObject values = new JSONObject();
            for (Integer lKey : lValues.keySet()) {
                values.put(String.valueOf(lKey), lValues.get(lKey));
            }
            if (!lValues.keySet().isEmpty()) {
                jsonObject.put(key, values);
            }
        } catch (JSONException e) {
            // Uses the unchecked rethrow so getJsonValue need not declare JSONException; the
            // original exception propagates unchanged.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is unchecked and erased, so the checked exception is thrown as it is, while
        // callers see only a RuntimeException return type.
        throw (T) throwable;
    }
}

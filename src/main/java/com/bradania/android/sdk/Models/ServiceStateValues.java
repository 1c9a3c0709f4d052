/*
 * Builds counts of how often each value of many mobile-network service-state fields was seen. Each
 * call to insertServiceStateValue adds one sample to every map: duplex mode comes from the API,
 * and every other field is found by searching the ServiceState text. Boolean fields are counted
 * under true or false, depending on whether a fixed "name = true" fragment appears. Text fields
 * are counted under the value that parseParameter cuts out of the text. getJsonValue turns each
 * map into a nested JSON object of value-to-count pairs. The maps only grow, and nothing here
 * clears them.
 */
package com.bradania.android.sdk.Models;

import android.os.Build;
import android.telephony.ServiceState;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStateValues {

    /**
     * Keyed by the raw value returned by getDuplexMode; below API 28 every sample is counted under
     * key 0 instead.
     */
    public HashMap<Integer, Integer> duplexMode = new HashMap<>();

    /**
     * Each boolean map gets one increment per sample, under either true or false, so its two
     * counts add up to the number of samples recorded.
     */
    public HashMap<Boolean, Integer> isEnDcAvailable = new HashMap<>();
    public HashMap<Boolean, Integer> isDcNrRestricted = new HashMap<>();
    public HashMap<Boolean, Integer> psOnly = new HashMap<>();
    public HashMap<Boolean, Integer> SprDisplayRoam = new HashMap<>();
    public HashMap<Boolean, Integer> isNrAvailable = new HashMap<>();
    public HashMap<Boolean, Integer> isUsingCarrierAggregation = new HashMap<>();

    /**
     * String maps are keyed by the text parseParameter returns, so samples where the name was
     * absent are counted under the empty-string key.
     */
    public HashMap<String, Integer> nrState = new HashMap<>();
    public HashMap<String, Integer> nrFrequencyRange = new HashMap<>();
    public HashMap<String, Integer> roamingType = new HashMap<>();
    public HashMap<String, Integer> rejectCause = new HashMap<>();
    public HashMap<String, Integer> registrationStateCs = new HashMap<>();
    public HashMap<String, Integer> registrationStatePs = new HashMap<>();
    public HashMap<String, Integer> voiceRegState = new HashMap<>();
    public HashMap<String, Integer> dataRegState = new HashMap<>();
    public HashMap<String, Integer> mCi = new HashMap<>();
    public HashMap<String, Integer> mPci = new HashMap<>();
    public HashMap<String, Integer> mTac = new HashMap<>();
    public HashMap<String, Integer> mEarfcn = new HashMap<>();
    public HashMap<String, Integer> mBandwidth = new HashMap<>();
    public HashMap<String, Integer> mMcc = new HashMap<>();
    public HashMap<String, Integer> mMnc = new HashMap<>();
    public HashMap<String, Integer> mAlphaLong = new HashMap<>();
    public HashMap<String, Integer> mAlphaShort = new HashMap<>();
    public HashMap<String, Integer> mobileDataRat = new HashMap<>();
    public HashMap<String, Integer> FemtocellInd = new HashMap<>();
    public HashMap<String, Integer> OptRadioTech = new HashMap<>();
    public HashMap<String, Integer> MsimSubmode = new HashMap<>();

    /**
     * Only the PS registration lookup depends on another step: it uses the position of the first
     * registrationState match.
     */
    public void insertServiceStateValue(ServiceState serviceState) {
        int duplexModeValue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? serviceState.getDuplexMode() : 0;
        if (duplexMode.containsKey(duplexModeValue)) {
            Integer value = duplexMode.get(duplexModeValue);
            duplexMode.put(duplexModeValue, ++value);
        } else {
            duplexMode.put(duplexModeValue, 1);
        }
        // Every field below is read from this text, so the results depend on the exact wording of
        // the platform's toString.
        String toString = serviceState.toString();

        // Matches the literal fragment with spaces around '='; the text "isEnDcAvailable=true"
        // without spaces would be counted as false.
        increaseBooleanValue(isEnDcAvailable, toString.contains("isEnDcAvailable = true"));
        increaseBooleanValue(isDcNrRestricted, toString.contains("isDcNrRestricted = true"));
        increaseBooleanValue(isNrAvailable, toString.contains("isNrAvailable = true"));
        increaseBooleanValue(isUsingCarrierAggregation, toString.contains("isUsingCarrierAggregation = true"));
        // These two fragments are matched with no spaces around '=', unlike the four above.
        increaseBooleanValue(psOnly, toString.contains("PsOnly=true"));
        increaseBooleanValue(SprDisplayRoam, toString.contains("SprDisplayRoam=true"));

        increaseStringValue(nrState, parseParameter(toString, "nrState"));
        increaseStringValue(nrFrequencyRange, parseParameter(toString, "mNrFrequencyRange"));
        increaseStringValue(roamingType, parseParameter(toString, "roamingType"));
        increaseStringValue(rejectCause, parseParameter(toString, "rejectCause"));
        increaseStringValue(registrationStateCs, parseParameter(toString, "registrationState"));
        // Resumes 10 characters past the first registrationState match, so the next search finds
        // the following occurrence. For example, if the first match is at index 200, the search
        // restarts at 210.
        String psServiceState = toString.substring(toString.indexOf("registrationState") + 10);
        increaseStringValue(registrationStatePs, parseParameter(psServiceState, "registrationState"));
        increaseStringValue(voiceRegState, parseParameter(toString, "mVoiceRegState"));
        increaseStringValue(dataRegState, parseParameter(toString, "mDataRegState"));
        increaseStringValue(mCi, parseParameter(toString, "mCi"));
        increaseStringValue(mPci, parseParameter(toString, "mPci"));
        increaseStringValue(mTac, parseParameter(toString, "mTac"));
        increaseStringValue(mEarfcn, parseParameter(toString, "mEarfcn"));
        increaseStringValue(mBandwidth, parseParameter(toString, "mBandwidth"));
        increaseStringValue(mMcc, parseParameter(toString, "mMcc"));
        increaseStringValue(mMnc, parseParameter(toString, "mMnc"));
        increaseStringValue(mAlphaLong, parseParameter(toString, "mAlphaLong"));
        increaseStringValue(mAlphaShort, parseParameter(toString, "mAlphaShort"));
        increaseStringValue(mobileDataRat, parseParameter(toString, "MobileDataRat"));
        increaseStringValue(FemtocellInd, parseParameter(toString, "FemtocellInd"));
        increaseStringValue(OptRadioTech, parseParameter(toString, "OptRadioTech"));
        increaseStringValue(MsimSubmode, parseParameter(toString, "MsimSubmode"));
    }

    /**
     * Starts a key at 1 the first time it is seen and adds one on each later sample;
     * increaseStringValue does the same for text keys.
     */
    private void increaseBooleanValue(HashMap<Boolean, Integer> map, Boolean key) {
        if (map.containsKey(key)) {
            Integer value = map.get(key);
            map.put(key, ++value);
        } else {
            map.put(key, 1);
        }
    }

    private void increaseStringValue(HashMap<String, Integer> map, String key) {
        if (map.containsKey(key)) {
            Integer value = map.get(key);
            map.put(key, ++value);
        } else {
            map.put(key, 1);
        }
    }

    /**
     * Takes the text from the first match of param, then keeps the part between its first '=' and
     * its first space, with commas removed. For example, "mCi=4011, mPci=7" with param "mCi" gives
     * the slice "4011," and returns "4011". If param is absent, substring(-1) throws and "" is
     * returned. If no space follows, or the space comes before '=', the second substring throws
     * and the whole tail from param onward is returned.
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
     * Every field name is written even when its map is empty, in which case its value is {}. The
     * voice and data maps are exported as mVoiceRegState and mDataRegState.
     */
    public JSONObject getJsonValue() {
        try {
            JSONObject jObjectData = new JSONObject();

            JSONObject duplexMode = new JSONObject();
            // JSON object keys must be strings, so each Integer key is converted; duplex key 1
            // becomes "1".
            for (Integer key : this.duplexMode.keySet()) {
                duplexMode.put(String.valueOf(key), this.duplexMode.get(key));
            }
            jObjectData.put("duplexMode", duplexMode);

            jObjectData.put("nrState", getAsJsonObject(nrState));
            jObjectData.put("nrFrequencyRange", getAsJsonObject(nrFrequencyRange));
            jObjectData.put("roamingType", getAsJsonObject(roamingType));
            jObjectData.put("rejectCause", getAsJsonObject(rejectCause));
            jObjectData.put("registrationStateCs", getAsJsonObject(registrationStateCs));
            jObjectData.put("registrationStatePs", getAsJsonObject(registrationStatePs));
            jObjectData.put("mVoiceRegState", getAsJsonObject(voiceRegState));
            jObjectData.put("mDataRegState", getAsJsonObject(dataRegState));
            jObjectData.put("mCi", getAsJsonObject(mCi));
            jObjectData.put("mPci", getAsJsonObject(mPci));
            jObjectData.put("mTac", getAsJsonObject(mTac));
            jObjectData.put("mEarfcn", getAsJsonObject(mEarfcn));
            jObjectData.put("mBandwidth", getAsJsonObject(mBandwidth));
            jObjectData.put("mMcc", getAsJsonObject(mMcc));
            jObjectData.put("mMnc", getAsJsonObject(mMnc));
            jObjectData.put("mAlphaLong", getAsJsonObject(mAlphaLong));
            jObjectData.put("mAlphaShort", getAsJsonObject(mAlphaShort));
            jObjectData.put("isEnDcAvailable", getAsJsonObjectBoolean(isEnDcAvailable));
            jObjectData.put("isDcNrRestricted", getAsJsonObjectBoolean(isDcNrRestricted));
            jObjectData.put("isNrAvailable", getAsJsonObjectBoolean(isNrAvailable));
            jObjectData.put("isUsingCarrierAggregation", getAsJsonObjectBoolean(isUsingCarrierAggregation));
            jObjectData.put("psOnly", getAsJsonObjectBoolean(psOnly));
            jObjectData.put("SprDisplayRoam", getAsJsonObjectBoolean(SprDisplayRoam));
            jObjectData.put("mobileDataRat", getAsJsonObject(mobileDataRat));
            jObjectData.put("FemtocellInd", getAsJsonObject(FemtocellInd));
            jObjectData.put("OptRadioTech", getAsJsonObject(OptRadioTech));
            jObjectData.put("MsimSubmode", getAsJsonObject(MsimSubmode));

            return jObjectData;
        } catch (JSONException e) {
            // The RuntimeException return type lets this be written as a throw, so the compiler
            // needs no return after it; at runtime the original JSONException propagates
            // unwrapped.
            throw sneakyThrow(e);
        }
    }

    private JSONObject getAsJsonObject(HashMap<String, Integer> map) {
        try {
            JSONObject result = new JSONObject();
            for (String key : map.keySet()) {
                result.put(key, map.get(key));
            }
            return result;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private JSONObject getAsJsonObjectBoolean(HashMap<Boolean, Integer> map) {
        try {
            JSONObject result = new JSONObject();
            for (Boolean key : map.keySet()) {
                result.put(String.valueOf(key), map.get(key));
            }
            return result;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at each call site, so this erased, unchecked cast lets
        // the checked exception escape without a throws clause.
        throw (T) throwable;
    }
}

/*
 * Decides which configured probe commands to run at the device's current position, then runs them
 * and records the results. initProbe loads the sampling settings, gets a location (falling back to
 * an IP-based position when the config allows it), loads the config and calls startMainLogic.
 * startMainLogic filters each job by country, hourly frequency, test areas and ignore areas, then
 * maps the position onto a grid cell anchored at a stored start location. prepareGridTest and
 * runAllowedCommands apply app-id, SDK-version, network-type, mobile-budget and per-cell timing
 * rules before makeGridTest runs a command and records the action. The static currentConfig and
 * lastLocation, plus the PreferenceStorage records (start locations, test actions, used MB, job
 * positions), carry state between these steps, and normal paths end in exit().
 */
package com.bradania.android.sdk.config;

import android.content.Context;
import android.location.Location;

import com.bradania.android.sdk.Models.Config.Command;
import com.bradania.android.sdk.Models.Config.Config;
import com.bradania.android.sdk.Models.Config.ExGeofence;
import com.bradania.android.sdk.Models.Config.GridExGeofence;
import com.bradania.android.sdk.Models.Config.IgnoreArea;
import com.bradania.android.sdk.Models.Config.Job;
import com.bradania.android.sdk.Models.Config.MaxMobileMBPerApp;
import com.bradania.android.sdk.Models.Config.TestArea;
import com.bradania.android.sdk.Models.GeofenceTestAction;
import com.bradania.android.sdk.Models.SimpleLocation;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.Model.UserLocation;
import com.bradania.android.sdk.location.ConfigUtils;
import com.bradania.android.sdk.location.GeoUtils;
import com.bradania.android.sdk.location.LocationProvider;
import com.bradania.android.sdk.location.NetworkUtils;
import com.bradania.android.sdk.location.PreferenceStorage;
import com.bradania.android.sdk.network.ApiClient;
import com.bradania.android.sdk.probe.CommandParams;
import com.bradania.android.sdk.probe.ProbeCommandsManager;
import com.bradania.android.sdk.speedtest.AppSettings;
import com.bradania.android.sdk.speedtest.RoamingDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An instance handles one run. setExitCallback has to be called before initProbe, because
 * initProbe reaches exit() on the same thread, either directly or through startMainLogic.
 */
public class ConfigJobHelper {
    /**
     * Static, so every instance shares it. It is assigned only in initProbe, after both the config
     * and a location are available, and is then read by startMainLogic, makeGridTest and
     * saveJobStartPosition.
     */
    public static Config currentConfig;
    /**
     * Static and carried between runs. makeGridTest overwrites it with the roaming result, but
     * only off Wi-Fi when both ISP limits are configured; otherwise the previous value is passed
     * on to storeTrafficUsage.
     */
    public static boolean trafficAllowed = true;
    /**
     * These three fields are read from PreferenceStorage in initProbe and passed to
     * LocationProvider.requestLocation as sampling parameters.
     */
    public long timeWindow;
    public int sampleCount;
    public int sampleInterval;

    /**
     * The position that every geofence, ignore-area, grid and distance check is measured against.
     * It is static, and initProbe may replace it with an IP-derived fix or clear it to null.
     */
    public static Location lastLocation;
    private Context appContext;
    private String packageName;
    /**
     * May stay null; exit() checks it before calling onFinished.
     */
    private ExitCallback exitCallback;

    private void setContext(Context context) {
        // Only the application context is kept, so the stored reference does not depend on the
        // lifetime of whatever context the caller passed in.
        appContext = context.getApplicationContext();
    }

    private Context getContext() {
        // A null result is logged but still returned. checkActionList tests for null, while the
        // PreferenceStorage helpers pass it through as is.
        if (appContext == null) {
            EDebug.l("@@@@ ConfigJobHelper::mainContext == null");
        }

        return appContext;
    }

    public void setExitCallback(ExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    public void initProbe(Context context, Location initialLocation) {
        // This must come first, because every getContext() call below, including the
        // PreferenceStorage reads, depends on it.
        setContext(context);
        sampleCount = PreferenceStorage.getInstance(getContext()).getSampleCountSetting();
        sampleInterval = PreferenceStorage.getInstance(getContext()).getSampleIntervalSetting();
        timeWindow = PreferenceStorage.getInstance(getContext()).getTimeWindowSetting();

        // Outdoor detection is started here and stopped only in exit(), which is why each early
        // return below calls exit() first.
        if(AppSettings.getInstance(getContext()).isOutdoorDetectionEnabled()) {
            EDebug.l("Outdoor detection: start");
            OutdoorDetector.getInstance(getContext()).start();
        }

        packageName = context.getApplicationContext().getPackageName();

        // The result may be null when no fix arrives within the configured timeout; the checks
        // below handle that case.
        lastLocation = LocationProvider.getInstance(context).requestLocation(PreferenceStorage.getInstance(context).getLocationTimeout(), sampleCount, sampleInterval, timeWindow);

        // The config is fetched using the possibly null location, so it is loaded even before the
        // location is known to be usable.
        Config config = ConfigUtils.getConfig(getContext(), lastLocation);

        // Without a config the run ends here, and currentConfig keeps whatever a previous run
        // assigned.
        if (config == null) {
            EDebug.l("ConfigJobHelper::initProbe(): config == null");
            exit();
            return;
        }

        // The IP lookup is tried only when the device gave no fix and the config marks location as
        // optional for this package.
        if (lastLocation == null && config.isLocationOptional(context.getPackageName())) {
            try {
                // A blocking network call. Any exception, including a NullPointerException from a
                // null body when reading location.lat, is caught below and leaves lastLocation
                // null.
                UserLocation location = (UserLocation) ApiClient.getInstance().ipApi.getUserLocation().execute().body();
                Location loc = new Location("IPBased");
                loc.setLatitude(location.lat);
                loc.setLongitude(location.lon);
                loc.setTime(System.currentTimeMillis());
                // An accuracy of 10,000 m marks this as a coarse position compared with a device
                // fix.
                loc.setAccuracy(10000);
                loc.setAltitude(0);
                loc.setSpeed(0);
                lastLocation = loc;

                // A disallowed country discards the IP position again, so the null check below
                // ends the run.
                if (!config.isOptionalLocationAllowedByCountry(location.countryCode)) {
                    lastLocation = null;
                }
            } catch (Exception e) {
                EDebug.l(e);
            }

        }

        // This also covers the case where the IP fallback failed or was rejected by country.
        if (lastLocation == null) {
            EDebug.l("@ ConfigJobHelper::initProbe(): Cancel NO LOCATION");
            exit();
            return;
        }
        currentConfig = config;
        startMainLogic();
    }

    /**
     * Walks every job in the config. The whole loop sits in one try block, so a Throwable thrown
     * in one job skips all the remaining jobs, but exit() at the end still runs.
     */
    private void startMainLogic() {

        EDebug.l("ConfigJobHelper::startMainLogic()");

        try {
            // Keys are job ids. A job with no test areas maps to an empty list, which selects
            // whole-country mode below.
            HashMap<String, List<ExGeofence>> geofences = buildGeofenceMap(currentConfig);

            for (Map.Entry<String, List<ExGeofence>> e : geofences.entrySet()) {
                String key = e.getKey();
                List<ExGeofence> value = e.getValue();

                if (value == null) continue;

                Job currentJob = null;
                // Finds the first job with a matching id; jobs with duplicate ids are resolved to
                // the earliest one.
                if (currentConfig.getJobs() != null && !currentConfig.getJobs().isEmpty())
                    for (Job job : currentConfig.getJobs()) {
                        if (job.getId().contentEquals(key)) {
                            currentJob = job;
                            break;
                        }
                    }

                if (currentJob == null) {
                    EDebug.l("ConfigJobHelper::startMainLogic()::currentJob == null");
                    continue;
                }

                // When the job lists countries and the country for lastLocation cannot be resolved
                // (null), the job is skipped.
                if (currentJob.getCountries() != null && !currentJob.getCountries().isEmpty()) {
                    String curCountry = GeoUtils.getCountryCode(appContext, lastLocation);
                    boolean countriesOk = false;
                    if (curCountry != null) {
                        for (String country : currentJob.getCountries()) {
                            if (country.equalsIgnoreCase(curCountry)) {
                                countriesOk = true;
                                break;
                            }
                        }
                    }

                    if (!countriesOk) {
                        EDebug.l("ConfigJobHelper::startMainLogic()::Skip job by countryCode:" + curCountry);
                        continue;
                    }
                }

                if (currentJob.hourlyFrequency != null && currentJob.hourlyFrequency > 0) {
                    // Measures the time since the job's last run, as stored in PreferenceStorage
                    // under this job id.
                    long lastTime = getLastJobTime(currentJob.getId());
                    long msFromLast = System.currentTimeMillis() - lastTime;
                    EDebug.l("ConfigJobHelper::startMainLogic()::Minutes since last job=" + msFromLast / 60 / 1000 +", "+ currentJob.getId());

                    // The allowed gap is 3,600,000 / hourlyFrequency ms, using integer division. A
                    // frequency of 4 gives 900,000 ms (15 min). Only the log line converts msFromLast to
                    // minutes. The > 0 check above keeps this from dividing by zero.
                    if (msFromLast < (long) (60 * 60 * 1000 / currentJob.hourlyFrequency)) {
                        EDebug.l("ConfigJobHelper::startMainLogic()::Skip job by hour frequency");
                        continue;
                    }

                }

                // Whole-country jobs skip the test-area and start-location handling below;
                // prepareTestForWholeCountry anchors the grid itself.
                if (value.isEmpty()) {
                    prepareTestForWholeCountry(key, currentConfig);
                    continue;
                }

                ExGeofence geofence = null;
                // The first test area that contains the position is enough; the chosen area is
                // used only to confirm that the device is inside one.
                for (ExGeofence g : value) {
                    boolean isInside = isInsideGeofence(g, lastLocation);
                    if (isInside) {
                        geofence = g;
                        break;
                    }
                }

                if (geofence != null) {
                    // The start location is saved only on the first pass inside an area. It
                    // anchors the grid, so cell indices stay stable while the device moves within
                    // the areas.
                    if (getStartLocation(key) == null) {
                        saveStartLocation(key, lastLocation);
                    }
                } else {
                    EDebug.l("ConfigJobHelper::startMainLogic():: Our location outside main geofences");
                    // Leaving every test area removes the job's stored location entry before the
                    // job is skipped.
                    clearJobLocation(key);
                    continue;
                }

                //check inside ignore
                boolean isInsideIgnore = false;
                if (currentJob.getIgnoreAreas() != null && !currentJob.getIgnoreAreas().isEmpty()) {
                    for (IgnoreArea ia : currentJob.getIgnoreAreas()) {
                        // Each ignore area becomes a temporary circle with an empty id, because
                        // only the radius test in isInsideGeofence is needed.
                        ExGeofence ignoreGeofence = new ExGeofence("", ia.getLatitude(), ia.getLongitude(), ia.getRadius());
                        boolean isInside = isInsideGeofence(ignoreGeofence, lastLocation);
                        if (isInside) {
                            isInsideIgnore = true;
                            EDebug.l("ConfigJobHelper::startMainLogic():: Our location inside ignore area");
                            break;
                        }
                    }
                }
                if (isInsideIgnore) continue;

                //main  tile
                Location startLocation = getStartLocation(key);
                // Guards the case where the start location saved above could not be read back.
                if (startLocation == null) {
                    EDebug.l("ConfigJobHelper::startMainLogic::startLocation == null");
                    continue;
                }


                // The grid size is in meters and is converted to degrees inside calcGridGeofence;
                // a grid size of zero gives null.
                GridExGeofence newGridGeofence = calcGridGeofence(key, startLocation.getLatitude(), startLocation.getLongitude(), lastLocation.getLatitude(), lastLocation.getLongitude(), currentJob.getGridSize());
                if (newGridGeofence == null) {
                    EDebug.l("ConfigJobHelper::startMainLogic::newGridGeofence == null");
                    continue;
                }

                // The connection timeout is raised to 120 s before any command of this job can
                // run.
                NetworkUtils.setConnectionTimeout(getContext(), 120_000L);

                EDebug.l("ConfigJobHelper::startMainLogic:: New Geofence: " + newGridGeofence.toString());

                // The first per-app entry matching this package with a non-null limit overrides
                // the global limit. The global limit is a primitive that reads 0 when absent, so
                // the chosen value is never null when it is unboxed into prepareGridTest.
                Long limitMB = currentConfig.getMaxMobileMB();
                if (currentConfig.getMaxMobileMBPerApp() != null && !currentConfig.getMaxMobileMBPerApp().isEmpty()) {
                    String id = getContext().getPackageName();
                    for (MaxMobileMBPerApp appLim : currentConfig.getMaxMobileMBPerApp()) {
                        if (id.contentEquals(appLim.getAppId()) && appLim.getLimit() != null) {
                            limitMB = appLim.getLimit();
                            break;
                        }
                    }
                }

                prepareGridTest(currentJob, newGridGeofence, limitMB);
            }

        } catch (Throwable t) {
            EDebug.l(t, "MAIN Exception::" + t.getMessage());
        }
        exit();
    }

    /**
     * The whole-country counterpart of startMainLogic's per-area path. It applies the ignore-area
     * check, anchors the grid at the first seen position, and picks the data limit with the same
     * per-app override.
     */
    private void prepareTestForWholeCountry(String jobId, Config config) {
        EDebug.l("ConfigJobHelper::prepareTestForWholeCountry()");

        Job currentJob = null;
        // The job is looked up again by id; when ids are duplicated, the first match is used.
        for (Job job : config.getJobs()) {
            if (job.getId().contentEquals(jobId)) {
                currentJob = job;
                break;
            }
        }
        if (currentJob == null) {
            EDebug.l("ConfigJobHelper::prepareTestForWholeCountry(): currentJob == null");
            return;
        }


        //check inside ignore
        boolean isInsideIgnore = false;
        if (currentJob.getIgnoreAreas() != null && !currentJob.getIgnoreAreas().isEmpty()) {
            for (IgnoreArea ia : currentJob.getIgnoreAreas()) {
                ExGeofence ignoreGeofence = new ExGeofence("", ia.getLatitude(), ia.getLongitude(), ia.getRadius());
                boolean isInside = isInsideGeofence(ignoreGeofence, lastLocation);
                if (isInside) {
                    isInsideIgnore = true;
                    EDebug.l("ConfigJobHelper::prepareTestForWholeCountry(): Our location inside ignore area");
                    break;
                }
            }
        }
        if (isInsideIgnore) return;


        Location startLocation = getStartLocation(jobId);
        // The first run for this job stores the current position as the anchor, so the first cell
        // computed is "0:0".
        if (startLocation == null) {
            saveStartLocation(jobId, lastLocation);
            startLocation = lastLocation;
        }

        GridExGeofence newGridGeofence = calcGridGeofence(currentJob.getId(), startLocation.getLatitude(), startLocation.getLongitude(), lastLocation.getLatitude(), lastLocation.getLongitude(), currentJob.getGridSize());

        if (newGridGeofence == null) {
            EDebug.l("ConfigJobHelper::prepareTestForWholeCountry::newGridGeofence == null");
            return;
        }

        Long limitMB = config.getMaxMobileMB();
        if (config.getMaxMobileMBPerApp() != null && !config.getMaxMobileMBPerApp().isEmpty()) {
            String id = getContext().getPackageName();
            for (MaxMobileMBPerApp appLim : config.getMaxMobileMBPerApp()) {
                if (id.contentEquals(appLim.getAppId()) && appLim.getLimit() != null) {
                    limitMB = appLim.getLimit();
                    break;
                }
            }
        }

        prepareGridTest(currentJob, newGridGeofence, limitMB);
    }

    /**
     * Rebuilds the stored action history after a command has run. Lists are kept only for jobs
     * still present in the reloaded config, this job's entries older than its longest areaInterval
     * are pruned, lastAction is appended and the map is saved. For example, commands with
     * areaIntervals of 3600 and 86400 s give a window of 86,400,000 ms, so actions older than one
     * day are dropped.
     */
    private void checkActionList(GeofenceTestAction lastAction) {
        try {
            Context cont = getContext();
            if (cont == null) {
                EDebug.l("ConfigJobHelper::checkActionList():context != null");
                return;
            }
            // The config is reloaded here rather than taken from currentConfig.
            Config config = ConfigUtils.getConfig(cont, lastLocation);

            if (config == null || config.getJobs() == null || config.getJobs().isEmpty()) {
                EDebug.l("ConfigJobHelper::checkActionList():problem with config");
                return;
            }

            Map<String, List<GeofenceTestAction>> newTestActionsMap = new HashMap<>();

            Map<String, List<GeofenceTestAction>> currentActionsMap = getTestActionMap();

            String jobId = lastAction.getIdJob();
            Job currentJob = null;
            for (Job job : config.getJobs()) {
                String jid = job.getId();
                // There is no break, because the same loop also copies every other job's existing
                // action list into the new map.
                if (jid.contentEquals(jobId)) {
                    currentJob = job;
                }

                if (currentActionsMap != null && !jid.isEmpty() && currentActionsMap.containsKey(jid) && currentActionsMap.get(jid) != null) {
                    newTestActionsMap.put(job.getId(), currentActionsMap.get(jid));
                }
            }

            // Makes sure this job has a list even when no history exists yet or the job is missing
            // from the config.
            if (!newTestActionsMap.containsKey(jobId) || newTestActionsMap.get(jobId) == null) {
                newTestActionsMap.put(jobId, new ArrayList<>());
            }


            long maxIntervalMs = 0;

            if (currentJob != null) {
                for (Command command : currentJob.getCommands()) {
                    // areaInterval is in seconds; the largest value among the job's commands,
                    // converted to ms, sets the retention window.
                    if (maxIntervalMs < command.getAreaInterval() * 1000L) {
                        maxIntervalMs = command.getAreaInterval() * 1000L;
                    }
                }
            }

            if (maxIntervalMs == 0) {
                // When the job is missing or every areaInterval is zero, the window falls back to
                // 5 days, which is 432,000,000 ms.
                maxIntervalMs = 5 * 24 * 60 * 60 * 1000L;
            }

            long limitMs = System.currentTimeMillis() - maxIntervalMs;
            ArrayList<GeofenceTestAction> actions = (ArrayList<GeofenceTestAction>) newTestActionsMap.get(jobId);

            ArrayList<GeofenceTestAction> newList = new ArrayList<>();

            for (GeofenceTestAction action : actions) {
                // Only actions strictly newer than the cutoff survive.
                if (action.getTimestamp() > limitMs) {
                    newList.add(action);
                }
            }

            // The new action goes after the retained older ones, so the list stays in insertion
            // order.
            newList.add(lastAction);

            newTestActionsMap.put(jobId, newList);

            saveTestActionMap(newTestActionsMap);
        } catch (Throwable t) {
            EDebug.l(t);
        }

    }


    /**
     * Location.distanceBetween writes the great-circle distance in meters to results[0]. The test
     * is strict, so a point exactly on the radius counts as outside; for example, a radius of 200
     * with a distance of 199.9 is inside.
     */
    private boolean isInsideGeofence(ExGeofence geofence, Location loc) {
        float[] results = new float[3];
        Location.distanceBetween(geofence.getLat(), geofence.getLon(), loc.getLatitude(), loc.getLongitude(), results);
        return Math.abs(results[0]) < geofence.getRadius();
    }

    /**
     * Builds one list of circular test areas per job id, with ids of the form jobId#0, jobId#1 and
     * so on. A job without areas gets an empty list, and a later job with the same id replaces an
     * earlier one in the map.
     */
    private HashMap<String, List<ExGeofence>> buildGeofenceMap(Config config) {
        HashMap<String, List<ExGeofence>> map = new HashMap<>();
        int geofencesSum = 0;

        for (Job job : config.getJobs()) {
            List<ExGeofence> geofenceList = new ArrayList<>();

            List<TestArea> realAreasList = job.getTestAreas();

            if (realAreasList == null) {
                realAreasList = new ArrayList<>();
            }

            int counter = 0;
            for (TestArea area : realAreasList) {
                ExGeofence testGeofence = new ExGeofence(job.getId() + "#" + counter, area.getLatitude(), area.getLongitude(), area.getRadius());
                geofenceList.add(testGeofence);
                EDebug.l("ConfigJobHelper::initMainJobWithTestAreas():: " + testGeofence.toString());
                counter++;
            }
            map.put(job.getId(), geofenceList);
            // The total is used only for the log line below.
            geofencesSum += realAreasList.size();
        }
        EDebug.l("ConfigJobHelper::Main Geofences count: " + geofencesSum);
        return map;
    }


    /**
     * Decides which commands of a job run in the given cell. The job must list this package (or
     * "<FREE>" in the free version) and, when it lists SDK versions, the current one. With no
     * history for the job, every allowed command runs. With history but none in this cell, a
     * distance or grid-interval rule applies. Otherwise, each command is checked against its own
     * grid interval, area interval and count.
     */
    private void prepareGridTest(Job currentJob, GridExGeofence gridExGeofence, long commonLimitMB) {
        if (gridExGeofence == null) {
            EDebug.l("ConfigJobHelper::prepareGridTest()::gridExGeofence == null");
            return;
        }

        if (currentJob == null) {
            EDebug.l("ConfigJobHelper::prepareGridTest()::currentJob == null");
            return;
        }

        boolean isAppIdAllowed = false;
        // A null app-id list rejects the job outright, whereas an empty list simply never matches
        // and is rejected below.
        if (currentJob.getAppIds() == null) {
            EDebug.l("ConfigJobHelper::prepareGridTest()::AppIds list == null");
            return;
        } else
            for (String appId : currentJob.getAppIds()) {
                // The "<FREE>" entry matches any package, but only when AppSettings reports the
                // free version.
                if (appId != null &&
                        (appId.contentEquals(packageName)
                                || (AppSettings.isFreeVersion() && "<FREE>".equals(appId)))) {
                    isAppIdAllowed = true;
                    break;
                }
            }


        boolean isSdkVersionsAllowed = false;
        if (currentJob.getSdkVersions() == null || currentJob.getSdkVersions().isEmpty()) {
            isSdkVersionsAllowed = true;
        } else {
            // Both sides are uppercased, so the version comparison ignores case.
            String curSdkVer = "4.2.298".toUpperCase();
            EDebug.l("ConfigJobHelper::prepareGridTest(): allowed sdkVersions -> " + Arrays.toString(currentJob.getSdkVersions().toArray()) + " | " + curSdkVer);
            for (String sdkVers : currentJob.getSdkVersions()) {
                if (sdkVers.toUpperCase().contentEquals(curSdkVer)) {
                    isSdkVersionsAllowed = true;
                    break;
                }
            }
        }

        if (!isAppIdAllowed) {
            EDebug.l("ConfigJobHelper::prepareGridTest()::Test not allowed for this app id");
            return;
        }

        if (!isSdkVersionsAllowed) {
            EDebug.l("ConfigJobHelper::prepareGridTest()::Test not allowed for this sdk version");
            return;
        }

        boolean isConnectedWifi = NetworkUtils.isConnectedWifi(getContext());
        EDebug.l("ConfigJobHelper::prepareGridTest():: isConnectedWifi = " + isConnectedWifi);

        // The history comes from PreferenceStorage and is filled in by checkActionList after each
        // completed command.
        Map<String, List<GeofenceTestAction>> testActionMap = getTestActionMap();

        List<GeofenceTestAction> testActionList = null;

        if (testActionMap != null) {
            testActionList = testActionMap.get(currentJob.getId());
        }

        if (testActionList == null || testActionList.isEmpty()) {
            EDebug.l("ConfigJobHelper::prepareGridTest()::START COMMAND:testActionList == null || testActionList.isEmpty()");
            // Without any history, runAllowedCommands applies only the date-range, network-type
            // and mobile-budget rules; no interval or count limit is checked.
            runAllowedCommands(currentJob, gridExGeofence, commonLimitMB);
            return;
        }

        List<GeofenceTestAction> gridOnlyActionList = new ArrayList<>();
        for (GeofenceTestAction act : testActionList) {
            // Grid indices are "lat:lon" strings from calcGridGeofence, so only actions recorded
            // in exactly this cell are kept.
            if (act.getGridIndex().contentEquals(gridExGeofence.getGridIndex())) {
                gridOnlyActionList.add(act);
            }
        }

        // First visit of this job to this cell. Commands run straight away only when the last
        // recorded job position is at least one grid size away. Otherwise they run once as soon as
        // one command has not run, in any cell of this job, within its gridInterval.
        if (gridOnlyActionList.isEmpty()) {

            boolean isDistanceBetweenLocationOk = true;
            // With no stored position, or no lastLocation, the distance rule passes and the
            // commands run.
            Double[] jobPosition = getLastJobLocation(currentJob.getId());

            if (jobPosition != null && lastLocation != null) {
                float[] results = new float[3];
                Location.distanceBetween(jobPosition[0], jobPosition[1], lastLocation.getLatitude(), lastLocation.getLongitude(), results);
                float distance = results[0];

                // For example, with a 500 m grid and 320 m moved since the stored position, the
                // check fails and the grid-interval test below decides instead.
                if (distance < currentJob.getGridSize()) {
                    isDistanceBetweenLocationOk = false;
                    EDebug.l("ConfigJobHelper::prepareGridTest()::distance between last and current position (" + distance + "m) less than the grid size value (" + currentJob.getGridSize() + "m)");
                }
            }

            if (isDistanceBetweenLocationOk) {
                EDebug.l("ConfigJobHelper::prepareGridTest()::START COMMAND:gridOnlyActionList.isEmpty() -> isDistanceBetweenLocationOk = true");
                runAllowedCommands(currentJob, gridExGeofence, commonLimitMB);
            } else if (currentJob.getCommands() != null && !currentJob.getCommands().isEmpty())
                for (Command command : currentJob.getCommands()) {
                    // gridInterval is in seconds. This check looks at the job's whole history, not
                    // only this cell.
                    long commandGridInterval = command.getGridInterval() * 1000L;
                    long borderTimestampGrid = System.currentTimeMillis() - commandGridInterval;
                    // -1 stands for a command that never ran, and that value is always below the
                    // cutoff, so the command counts as due.
                    long lastTestTimestamp = -1L;
                    for (GeofenceTestAction action : testActionList) {
                        if (action.getIdCommand().contentEquals(command.getId()) && action.getTimestamp() > lastTestTimestamp) {
                            lastTestTimestamp = action.getTimestamp();
                        }
                    }

                    if (lastTestTimestamp < borderTimestampGrid) {
                        EDebug.l("ConfigJobHelper::prepareGridTest()::START COMMAND:gridOnlyActionList.isEmpty() -> lastTestTimestamp < gridLimitTime");
                        runAllowedCommands(currentJob, gridExGeofence, commonLimitMB);
                        // The break means runAllowedCommands is called at most once, and it then
                        // runs every allowed command, not just the one that was due.
                        break;
                    }
                }

            return;
        }


        //all the rest
        List<Command> commandList = currentJob.getCommands();

        if (commandList == null || commandList.isEmpty()) {
            EDebug.l("ConfigJobHelper::prepareGridTest():currentJob.getCommands() == null");
            return;
        }

        // Null commands and commands outside their date range are skipped before any timing rule
        // is checked.
        for (Command command : commandList) {
            if (command == null || !command.isAllowedByDateRange()) continue;

            EDebug.l("ConfigJobHelper::prepareGridTest()::command -> " + command.toString());

            long commandAreaInterval = command.getAreaInterval() * 1000L;
            long commandGridInterval = command.getGridInterval() * 1000L;
            long commandCountLimit = command.getCount();

            long borderTimestampArea = System.currentTimeMillis() - commandAreaInterval;
            long borderTimestampGrid = System.currentTimeMillis() - commandGridInterval;

            long actionCommandCount = 0;
            boolean isNeedToSkip = false;
            // Going from newest to oldest, any run of this command in this cell within
            // gridInterval skips it. Otherwise, runs within areaInterval are counted. For example,
            // with count 2, an areaInterval of 86400 s and two runs in the last day that are older
            // than gridInterval, the count reaches 2 and the command is skipped.
            for (int i = gridOnlyActionList.size() - 1; i >= 0; i--) {
                GeofenceTestAction action = gridOnlyActionList.get(i);
                if (action.getTimestamp() > borderTimestampGrid && action.getIdCommand().contentEquals(command.getId())) {
                    isNeedToSkip = true;
                    break;
                }
                if (action.getTimestamp() > borderTimestampArea && action.getIdCommand().contentEquals(command.getId()))
                    actionCommandCount++;
            }


            if (isNeedToSkip) {
                EDebug.l("ConfigJobHelper::prepareGridTest()::SKIP COMMAND: isNeedToSkip == true");
                continue;
            }

            EDebug.l("ConfigJobHelper::prepareGridTest()::actionCommandCount = " + actionCommandCount);
            if (actionCommandCount >= commandCountLimit) {
                EDebug.l("ConfigJobHelper::prepareGridTest()::SKIP COMMAND:actionCommandCount >= commandCountLimit");
                continue;
            }


            // The mobile usage counter is reset when its last reset is more than 30 days old
            // (2,592,000,000 ms) before the budget is read.
            if (command.getConnectionType().equalsIgnoreCase("mobile")) {
                long mobileLimitMs = 30 * 24 * 60 * 60 * 1000L;
                if (System.currentTimeMillis() - mobileLimitMs > getMobileResetTime()) {
                    PreferenceStorage.getInstance(getContext()).resetMobileUsage();
                }

                float usedMb = getUsedMb();
                EDebug.l("ConfigJobHelper::prepareGridTest()::usedMb = " + usedMb);
                // The comparison is strict, so a limit of 0 blocks every mobile command, and
                // mobile commands never start while Wi-Fi is connected.
                if (usedMb < commonLimitMB && !isConnectedWifi) {
                    EDebug.l("ConfigJobHelper::prepareGridTest()::START COMMAND -> MOBILE");
                    makeGridTest(currentJob, command, gridExGeofence);
                } else {
                    EDebug.l("ConfigJobHelper::prepareGridTest()::SKIP MOBILE test with WIFI connection or based on usedMB limit");
                }
            } else {
                // Every connection type other than "mobile" runs only while Wi-Fi is connected.
                if (isConnectedWifi) {
                    EDebug.l("ConfigJobHelper::prepareGridTest()::START COMMAND -> WIFI");
                    makeGridTest(currentJob, command, gridExGeofence);
                } else {
                    EDebug.l("ConfigJobHelper::prepareGridTest()::SKIP WIFI test with MOBILE connection");
                }
            }
        }
    }

    /**
     * Records where this job last completed a command. The job's stored state is reset first, then
     * the position map is rebuilt with entries for current config jobs only, and this job's entry
     * is written as "lat|lon", for example "52.1|4.3".
     */
    private void saveJobStartPosition(Job currentJob) {
        // Nothing is stored unless a config has been loaded and a position is known.
        if (this.currentConfig != null && lastLocation != null) {
            resetJob(currentJob.getId());
            HashMap<String, String> map = getJobLocationMap();
            if (map == null || map.isEmpty()) {
                map = new HashMap<>();
                map.put(currentJob.getId(), lastLocation.getLatitude() + "|" + lastLocation.getLongitude());
            } else {
                HashMap<String, String> m = new HashMap<>();
                for (Job job : this.currentConfig.getJobs()) {
                    if (map.containsKey(job.getId())) {
                        m.put(job.getId(), map.get(job.getId()));
                    }
                }
                m.put(currentJob.getId(), lastLocation.getLatitude() + "|" + lastLocation.getLongitude());
                map = m;
            }
            saveJobLocationMap(map);
        }
    }

    /**
     * Runs one command in a cell. It rechecks the network at call time, because Wi-Fi may have
     * changed since the caller's snapshot. It records the run only when the result does not ask
     * for a retry.
     */
    private void makeGridTest(Job currentJob, Command command, GridExGeofence exGeofence) {
        if (command == null || exGeofence == null) {
            EDebug.l("ConfigJobHelper::makeGridTest()::command == null || gridExGeofence == null");
            return;
        }

        if (command.getConnectionType().equalsIgnoreCase("mobile")) {
            if (NetworkUtils.isConnectedWifi(getContext())) {
                EDebug.l("ConfigJobHelper::makeGridTest()::SKIP MOBILE test with WIFI connection");
                return;
            }
        }

        // The ISP traffic limit applies only off Wi-Fi, and only when the config sets both limits.
        if (!NetworkUtils.isConnectedWifi(getContext()) && currentConfig.nonAppIspMb != null && currentConfig.smTrafficMb != null) {
            trafficAllowed = RoamingDetector.isRoaming(getContext());

            boolean allow = PreferenceStorage
                    .getInstance(getContext())
                    .checkIspTrafficLimit(trafficAllowed, currentConfig.smTrafficMb, currentConfig.nonAppIspMb);
            if (!allow) {
                EDebug.l("ConfigJobHelper::makeGridTest()::SKIP ISP traffic limit");
                return;
            }
        }

        String fullCommand = command.getCommand();
        // Makes sure the command ends with '|', so the command line always ends with one
        // separator.
        if (fullCommand.charAt(fullCommand.length() - 1) != '|') {
            fullCommand += "|";
        }

        CommandParams pms = new CommandParams();
        pms.sdkVersion = "SProbeSDK-4.2.298";
        pms.timestamp = System.currentTimeMillis()+"";
        // The command line has the form PROBE|id=<command id><CMD><command>|. For example, id c1
        // with command ping gives "PROBE|id=c1<CMD>ping|".
        pms.commandLine = "PROBE|" + "id=" + command.getId() + "<CMD>" + fullCommand;
        pms.target = "logc";
        pms.priority = 0;
        pms.timeoutSeconds = 60;
        pms.runInRoaming = command.isRunInRoaming();
        pms.excludedHourRangesHHmm = command.excludedHourRangesHHmm;
        pms.minTrafficMb = command.minTrafficMb;
        String result = ProbeCommandsManager.runCommand(getContext(), pms);

        // Mobile data is counted only when the device is off Wi-Fi after the run: the static
        // usedMb from ProbeCommandsManager is added to the stored total and saved.
        if (!NetworkUtils.isConnectedWifi(getContext())) {
            PreferenceStorage.getInstance(appContext).storeTrafficUsage(ProbeCommandsManager.usedMb, trafficAllowed);
            float usedMB = ProbeCommandsManager.usedMb + getUsedMb();
            EDebug.l("ConfigJobHelper::makeGridTest(): usedMb -> " + usedMB);
            saveUsedMb(usedMB);
        }

        // A result containing "|RETRY" is not recorded, so the command stays due on the next run.
        // Any other result, including null, is recorded as done.
        if (result != null && result.contains("|RETRY")) {
            EDebug.l("ConfigJobHelper::makeGridTest():: RETRY this task -> " + command.getId() + "<CMD>" + fullCommand);
        } else {
            checkActionList(new GeofenceTestAction(exGeofence.getId(), exGeofence.getGridIndex(), command.getId(), System.currentTimeMillis()));
            saveJobStartPosition(currentJob);
        }
    }

    /**
     * Runs every allowed command of the job in the cell without interval or count checks. Wi-Fi
     * state is captured once before the loop, and makeGridTest checks again before each mobile
     * command.
     */
    private void runAllowedCommands(Job currentJob, GridExGeofence gridExGeofence, long maxMobileMB) {
        List<Command> commandList = currentJob.getCommands();

        if (commandList == null || commandList.isEmpty()) {
            EDebug.l("ConfigJobHelper::makeGridTest( LIST )::commandList == null || commandList.isEmpty()");
            return;
        }

        boolean isConnectedWifi = NetworkUtils.isConnectedWifi(getContext());

        for (Command command : commandList) {
            if (!command.isAllowedByDateRange()) continue;

            if (command.getConnectionType().equalsIgnoreCase("mobile")) {
                long mobileLimitMs = 30 * 24 * 60 * 60 * 1000L;
                if (System.currentTimeMillis() - mobileLimitMs > getMobileResetTime()) {
                    PreferenceStorage.getInstance(getContext()).resetMobileUsage();
                }

                float usedMb = getUsedMb();
                EDebug.l("ConfigJobHelper::makeGridTest()::usedMb = " + usedMb);
                // Same strict budget rule as in prepareGridTest: usage has to be below the limit
                // and Wi-Fi disconnected.
                if (usedMb < maxMobileMB && !isConnectedWifi) {
                    EDebug.l("ConfigJobHelper::makeGridTest()::START COMMAND -> MOBILE");
                    makeGridTest(currentJob, command, gridExGeofence);
                } else {
                    EDebug.l("ConfigJobHelper::makeGridTest()::SKIP MOBILE test with WIFI connection or based on usedMB limit");
                }
            } else {
                if (isConnectedWifi) {
                    EDebug.l("ConfigJobHelper::makeGridTest()::START COMMAND -> WIFI");
                    makeGridTest(currentJob, command, gridExGeofence);
                } else {
                    EDebug.l("ConfigJobHelper::makeGridTest()::SKIP WIFI test with MOBILE connection");

                }
            }
        }
    }


    /**
     * Ends a run: stops outdoor detection when it is enabled, mirroring the start in initProbe,
     * and then notifies the callback.
     */
    private void exit() {
        EDebug.l("!!! -> ConfigJobHelper::exit()");
        if(AppSettings.getInstance(getContext()).isOutdoorDetectionEnabled()) {
            EDebug.l("Outdoor detection: stop");
            OutdoorDetector.getInstance(getContext()).stop();
        }
        if (exitCallback != null) {
            exitCallback.onFinished();
        }
    }

    /**
     * Maps the current position to a grid cell relative to the start. For example, a 1000 m grid
     * gives 0.008983 degrees; a move of +0.02 latitude and -0.013 longitude gives 2.226 and
     * -1.447, which truncate to "2:-1". The cell centre is start + index × size. The same degree
     * size is used for longitude at every latitude.
     */
    private GridExGeofence calcGridGeofence(String jobId, double startLat, double startLon, double endLat, double endLon, long gridSize) {
        double gridSizeInLatLon = gridSizeToDegrees(gridSize);


        if (gridSizeInLatLon == 0) {
            EDebug.l("ConfigJobHelper::calcGridGeofence::gridSizeInLatLon == 0");
            return null;
        }

        // The int cast truncates toward zero, so offsets between -1 and +1 grid sizes all fall
        // into index 0.
        int tik_lat = (int) ((endLat - startLat) / gridSizeInLatLon);
        int tik_lon = (int) ((endLon - startLon) / gridSizeInLatLon);

        String index = tik_lat + ":" + tik_lon;
        double newLat = startLat + tik_lat * gridSizeInLatLon;
        double newLon = startLon + tik_lon * gridSizeInLatLon;

        return new GridExGeofence(jobId, newLat, newLon, gridSize, index);
    }


    private void saveStartLocation(String jobId, Location location) {
        PreferenceStorage.getInstance(getContext()).storeStartLocation(jobId, location);
    }

    private Location getStartLocation(String jobId) {
        Location result = null;
        HashMap<String, SimpleLocation> locationMap = PreferenceStorage.getInstance(getContext()).getSimpleLocationMap();

        if (locationMap != null && locationMap.containsKey(jobId)) {
            SimpleLocation sl = locationMap.get(jobId);
            if (sl != null) {
                result = sl.generateLocation();
            }
        }
        return result;
    }

    private void clearJobLocation(String jobId) {
        PreferenceStorage.getInstance(getContext()).removeJobLocation(jobId);
    }


    private Map<String, List<GeofenceTestAction>> getTestActionMap() {
        return PreferenceStorage.getInstance(getContext()).loadTestActionMap();
    }

    private void saveTestActionMap(Map<String, List<GeofenceTestAction>> map) {
        PreferenceStorage.getInstance(getContext()).storeTestActionMap(map);
    }


    private float getUsedMb() {
        return PreferenceStorage.getInstance(getContext()).getUsedMb();
    }

    private void saveUsedMb(float usedMb) {
        PreferenceStorage.getInstance(getContext()).storeUsedMb(usedMb);
    }

    private long getMobileResetTime() {
        return PreferenceStorage.getInstance(getContext()).getMobileResetTime();
    }

    private Double[] getLastJobLocation(String jobId) {
        return PreferenceStorage.getInstance(getContext()).getLastJobLocation(jobId);
    }

    private HashMap<String, String> getJobLocationMap() {
        return PreferenceStorage.getInstance(getContext()).loadJobLocationMap();
    }

    private void saveJobLocationMap(HashMap<String, String> map) {
        PreferenceStorage.getInstance(getContext()).storeJobLocationMap(map);
    }

    private void resetJob(String jobId) {
        PreferenceStorage.getInstance(getContext()).resetJob(jobId);
    }

    private long getLastJobTime(String jobId) {
        return PreferenceStorage.getInstance(getContext()).getLastJobTime(jobId);
    }


    // about 111.32 km per degree
    private double gridSizeToDegrees(long meters) {
        // Converts meters to degrees at 111.32 km per degree; for example, 500 m gives about
        // 0.004492 degrees.
        return (double) meters / 1000 / 111.32;
    }

    /**
     * Converts north and east offsets in meters to a new coordinate using the WGS84 equatorial
     * radius. One meter of latitude is about 8.983e-6 degrees, and the longitude scale is divided
     * by cos(startLat), so it grows toward the poles.
     */
    public static double[] metersToLatLon(double startLat, double startLon, long dlat, long dlon) {
        //WGS84 system
        double r = 6378137;

        double meterInDegreesLat = 1 / ((2 * Math.PI / 360) * r);
        double meterInDegreesLon = 1 / ((2 * Math.PI / 360) * r) / Math.cos(Math.PI * startLat / 180.0);

        return new double[]{startLat + dlat * meterInDegreesLat, startLon + dlon * meterInDegreesLon};
    }

    /**
     * The inverse of metersToLatLon: degree differences are turned back into meters using the
     * cosine of startLat and rounded to whole meters.
     */
    public static long[] latLonToMeters(double startLat, double startLon, double endLat, double endLon) {
        //WGS84 system
        double r = 6378137;

        double meterInDegreesLat = 1 / ((2 * Math.PI / 360) * r);
        double meterInDegreesLon = 1 / ((2 * Math.PI / 360) * r) / Math.cos(Math.PI * startLat / 180.0);
        long latInM = Math.round((endLat - startLat) / meterInDegreesLat);
        long lonInM = Math.round((endLon - startLon) / meterInDegreesLon);

        return new long[]{latInM, lonInM};
    }


    /**
     * Implemented by the caller to learn that a run has ended; exit() invokes it when one has been
     * set.
     */
    public interface ExitCallback {
        void onFinished();
    }
}

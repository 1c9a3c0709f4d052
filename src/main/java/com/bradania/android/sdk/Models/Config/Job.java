/*
 * Gson-mapped job from the configuration. It holds an id, lists of app ids, countries and SDK
 * versions, TestArea and IgnoreArea lists, a grid size, and the Command entries to run. The class
 * only carries data; no method here evaluates any of the lists, so callers read them through the
 * getters. Lists start as null, and because a no-argument constructor exists Gson keeps that null
 * when a key is absent.
 */
package com.bradania.android.sdk.Models.Config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Job {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("appIds")
    @Expose
    private List<String> appIds = null;

    @Expose
    @SerializedName("countries")
    private List<String> countries = null;

    @Expose
    @SerializedName("sdkVersions")
    private List<String> sdkVersions = null;

    @SerializedName("testAreas")
    @Expose
    private List<TestArea> testAreas = null;
    @SerializedName("ignoreAreas")
    @Expose
    private List<IgnoreArea> ignoreAreas = null;
    /**
     * Deprecated and without an accessor, yet still filled from JSON when present.
     */
    @SerializedName("actionBufferExpireTime")
    @Expose
    @Deprecated
    private long actionBufferExpireTime = 0;
    @SerializedName("gridSize")
    @Expose
    private long gridSize;
    @SerializedName("commands")
    @Expose
    private List<Command> commands = null;

    /**
     * Public and boxed, so it is null when absent.
     */
    @Expose
    @SerializedName("hourlyFrequency")
    public Double hourlyFrequency;

    public Job() {
    }

    /**
     * Leaves countries, sdkVersions and hourlyFrequency at their defaults.
     */
    public Job(String id, List<String> appIds, List<TestArea> testAreas, List<IgnoreArea> ignoreAreas, long gridSize, List<Command> commands) {
        this.id = id;
        this.appIds = appIds;
        this.testAreas = testAreas;
        this.ignoreAreas = ignoreAreas;
        this.gridSize = gridSize;
        this.commands = commands;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public List<TestArea> getTestAreas() {
        return testAreas;
    }

    /**
     * countries has no setter; deserialization fills it.
     */
    public List<String> getCountries() {
        return countries;
    }

    public void setTestAreas(List<TestArea> testAreas) {
        this.testAreas = testAreas;
    }


    public List<IgnoreArea> getIgnoreAreas() {
        return ignoreAreas;
    }

    public void setIgnoreAreas(List<IgnoreArea> ignoreAreas) {
        this.ignoreAreas = ignoreAreas;
    }

    public long getGridSize() {
        return gridSize;
    }

    public void setGridSize(long gridSize) {
        this.gridSize = gridSize;
    }

    public List<Command> getCommands() {
        return commands;
    }

    public void setCommands(List<Command> commands) {
        this.commands = commands;
    }

    public List<String> getAppIds() {
        return appIds;
    }

    public void setAppIds(List<String> appIds) {
        this.appIds = appIds;
    }

    public List<String> getSdkVersions() {
        return sdkVersions;
    }

    public void setSdkVersions(List<String> sdkVersions) {
        this.sdkVersions = sdkVersions;
    }

}

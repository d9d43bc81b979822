package com.sollenex.android.stock.model;

import java.util.List;

/**
 * Changed indicator parameters as the sync sends them: the indicator, when it changed and its
 * parameters. Fields keep the JSON names.
 */
public class AlgorithmData {

    private String type;
    private long update_time;
    private List<SettingsBean> settings;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public List<SettingsBean> getSettings() {
        return settings;
    }

    public void setSettings(List<SettingsBean> settings) {
        this.settings = settings;
    }

    /**
     * One parameter: name, value and switch.
     */
    public static class SettingsBean {

        private String name;
        private int value;
        private int on_off;

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setOn_off(int on_off) {
            this.on_off = on_off;
        }
    }
}

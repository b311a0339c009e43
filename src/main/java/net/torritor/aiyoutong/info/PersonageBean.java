/*
 * Holds one child's summary: the counts absentnum, daycount and comenum as Strings, the baby
 * value, and a result list of PersonageResultBean entries. Each field stays null until its setter
 * runs.
 */
package net.torritor.aiyoutong.info;

import java.util.List;

public class PersonageBean {

    private String absentnum;
    /**
     * baby : 201582171732184425
     * comenum : 13
     * qk : 12
     */

    private List<PersonageResultBean> result;
    private String baby;
    private String daycount;
    private String comenum;

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it also change this
     * bean.
     */
    public List<PersonageResultBean> getResult() {
        return result;
    }

    public void setResult(List<PersonageResultBean> result) {
        this.result = result;
    }

    public String getBaby() {
        return baby;
    }

    public void setBaby(String baby) {
        this.baby = baby;
    }

    public String getDaycount() {
        return daycount;
    }

    public void setDaycount(String daycount) {
        this.daycount = daycount;
    }

    public String getAbsentnum() {
        return absentnum;
    }

    public void setAbsentnum(String absentnum) {
        this.absentnum = absentnum;
    }

    public String getComenum() {
        return comenum;
    }

    public void setComenum(String comenum) {
        this.comenum = comenum;
    }
}

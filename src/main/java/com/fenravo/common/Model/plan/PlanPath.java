/*
 * Serializable description of one reading path in a plan. It holds the education path type, the
 * chosen surah numbers or part numbers, pages per session, reading order and progress. Some
 * accessor pairs are aliases for one field: getPagesNum and getPagesPerSession, and getSurahs and
 * getSurahArray. Order is stored as the name of a PathOrder constant and converted back by
 * getOrderEnum. Two helpers build comma-joined display text from the chosen surahs or parts.
 */
package com.fenravo.common.Model.plan;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.fenravo.common.Model.Surah;
import com.fenravo.common.R;
import com.fenravo.common.utils.Constants;

import io.realm.annotations.Ignore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class PlanPath implements Serializable {

    @SerializedName("type")
    String educationPath;
    double pagesPerSession = 0D;
    boolean isUsingSurah;
    /**
     * Both lists start empty, but the setters accept null. The display helpers check for null
     * before they loop.
     */
    ArrayList<Integer> surahArray = new ArrayList<>();
    ArrayList<Integer> parts = new ArrayList<>();
    /**
     * Realm's Ignore annotation makes the persistence layer skip this field. It holds a string
     * resource id, which the education-path constructor sets.
     */
    @Ignore
    int translatedEducationPathID;
    double progress;
    String id;
    String planId;
    String planTitle;
    ArrayList<PlanPathPartModel> items = new ArrayList<>();
    /**
     * Holds a PathOrder name such as "normal" or "reversed". The String setter stores any text
     * without checking it.
     */
    String order;
    @Ignore
    int translatedOrderID;
    PlanPathProgress planPathProgress;
    private boolean isSelected = false;
    String readingType;


    public PlanPath() {
        this.surahArray = new ArrayList<>();
        this.pagesPerSession = 0D;
        this.order = PathOrder.normal.toString();
    }
    /**
     * Leaves order null, and getOrderEnum still reads null as normal.
     */
    public PlanPath(PlanPathProgress planPathProgress) {
        this.planPathProgress = planPathProgress;
    }

    public PlanPath(Constants.EducationPath educationPath, boolean isUsingSurah) {
        this.educationPath = educationPath.toString();
        this.surahArray = new ArrayList<>();
        this.parts = new ArrayList<>();
        this.pagesPerSession = 0D;
        this.order = PathOrder.normal.toString();
        this.isUsingSurah = isUsingSurah;
        this.translatedEducationPathID = Constants.EducationPath.getTranslatedEducationPathID(educationPath);
    }

    /**
     * isUsingSurah keeps its default of false here. The int page count widens to double.
     */
    public PlanPath(String planId, PathOrder order, double progress, ArrayList<Integer> surahArray, int pagesPerSession) {
        this.planId = planId;
        this.progress = progress;
        this.order = order.toString();
        this.surahArray = surahArray;
        this.pagesPerSession = pagesPerSession;
    }

    public String getReadingType() {
        return readingType;
    }

    public void setReadingType(String readingType) {
        this.readingType = readingType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    /**
     * Rounds only the returned value to two decimals, and the field keeps full precision. For
     * example, 0.12345 times 100 is 12.345, which rounds to 12 and returns 0.12.
     */
    public double getProgress() {
        return Math.round(progress * 100d) / 100D;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    /**
     * Objects.equals tolerates a null order. Any value other than "reversed" maps to normal.
     */
    public PathOrder getOrderEnum() {
        return Objects.equals(order, PathOrder.reversed.toString()) ? PathOrder.reversed : PathOrder.normal;
    }


    public void setOrder(PathOrder order) {
        this.order = order.toString();
    }


    public double getPagesPerSession() {
        return pagesPerSession;
    }

    public void setPagesPerSession(double pagesPerSession) {
        this.pagesPerSession = pagesPerSession;
    }

    public ArrayList<Integer> getSurahArray() {
        return surahArray;
    }

    public void setSurahArray(ArrayList<Integer> surahArray) {
        this.surahArray = surahArray;
    }

    public boolean isUsingSurah() {
        return isUsingSurah;
    }

    public void setUsingSurah(boolean usingSurah) {
        isUsingSurah = usingSurah;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PlanPathProgress getPlanPathProgress() {
        return planPathProgress;
    }

    public void setPlanPathProgress(PlanPathProgress planPathProgress) {
        this.planPathProgress = planPathProgress;
    }

    public ArrayList<Integer> getParts() {
        return parts;
    }

    public void setParts(ArrayList<Integer> parts) {
        this.parts = parts;
    }

    public int getTranslatedEducationPathID() {
        return translatedEducationPathID;
    }

    public void setTranslatedEducationPathID(int translatedEducationPathID) {
        this.translatedEducationPathID = translatedEducationPathID;
    }

    /**
     * Alias of getPagesPerSession and reads the same field.
     */
    public double getPagesNum() {
        return pagesPerSession;
    }

    public void setPagesNum(double pagesNum) {
        this.pagesPerSession = pagesNum;
    }

    /**
     * Alias of getSurahArray and returns the same list reference.
     */
    public ArrayList<Integer> getSurahs() {
        return surahArray;
    }

    public void setSurahs(ArrayList<Integer> surahs) {
        this.surahArray = surahs;
    }

    /**
     * Surah numbers are 1-based positions in surahAllList. The locale "en" selects getTname, and
     * any other locale selects getName.
     */
    public String getSplittedSurahs(String locale, ArrayList<Surah> surahAllList) {
        if(surahArray == null || surahArray.isEmpty() || surahAllList == null) return "";
            StringBuilder selectedName = new StringBuilder();
            for (Integer surah : surahArray) {
                // Checks only the upper bound. With a list of 114 entries, surah 114 reads index
                // 113, and surah 115 is skipped without a name.
                if(surahAllList.size() > (surah -1)) {
                    Surah surahObj = surahAllList.get(surah - 1);
                    selectedName.append(Objects.equals(locale, "en") ? surahObj.getTname() : surahObj.getName()).append(",");
                }
            }

            // no surah matched the list, so there is no trailing comma to strip
            if (selectedName.length() == 0) return "";
            // Removes the one trailing comma, so "A,B," becomes "A,B".
            return selectedName.toString().substring(0, selectedName.toString().length() - 1);


    }

    /**
     * Formats each part number through the juz string resource and joins the results with commas
     * and no spaces. For parts [1, 30] the text is the two formatted labels separated by a single
     * comma.
     */
    public String getSplittedParts(Context context) {

        if (parts == null || parts.isEmpty()) return "";

        StringBuilder text = new StringBuilder();
        for (Integer part : parts) {
            text.append(context.getString(R.string.juz, part.toString())).append(",");
        }

        // The list is known to be non-empty at this point and each part appends a comma, so there
        // is always a trailing comma to strip.
        return text.toString().substring(0, text.toString().length() - 1);

    }



    /**
     * There is no setter for items. Callers that change it edit this path's list directly.
     */
    public ArrayList<PlanPathPartModel> getItems() {
        return items;
    }

    public String getEducationPath() {
        return educationPath;
    }

    public void setEducationPath(String educationPath) {
        this.educationPath = educationPath;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getOrder() {
        return order;
    }

    public int getTranslatedOrderID() {
        return translatedOrderID;
    }

    public void setTranslatedOrderID(int translatedOrderID) {
        this.translatedOrderID = translatedOrderID;
    }

    public enum PathOrder {
        reversed, normal;

    }

    /**
     * Progress states kept by the constructor that takes a PlanPathProgress, and by
     * setPlanPathProgress.
     */
    public enum PlanPathProgress {
        inProgress, done,New;

    }


}

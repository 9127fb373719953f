/*
 * Groups enums with static helpers that turn an enum value, or for EducationPath also its name
 * string, into a string resource ID. Each helper checks the constants in order and returns
 * R.string.unkown for null or any unmatched value, so a resource ID comes back in every case.
 */
package com.fenravo.common.utils;

import com.fenravo.common.R;

import java.util.Objects;

public class Constants {
    public enum EducationLevel{
       beginner,intermediat,advanced
    }

    public enum PlanType{
        surah,part
    }
    public enum EducationPath{
        recite,initiation,recitationCorrection,readAndEjaza,memorize,review,installing;
        /**
         * The shown text can differ from the constant name: memorize maps to
         * R.string.memorize_review and initiation to R.string.indoctrination.
         */
        public static int getTranslatedEducationPathID(EducationPath enm) {
            if (enm == recite)
                return R.string.recite;
            else if (enm == initiation)
                return R.string.indoctrination;
            else if (enm == recitationCorrection)
                return R.string.recitation_correction;
            else if (enm == readAndEjaza)
                return R.string.read_and_license;
            else if (enm == memorize)
                return R.string.memorize_review;
            else if (enm == review)
                return R.string.review;
            else if (enm == installing)
                return R.string.installation;
            return R.string.unkown;

        }
        /**
         * Matches against each constant's toString(), its exact declared name, so case matters:
         * "recite" matches, but "Recite" falls through to R.string.unkown. So does null, which
         * Objects.equals handles without throwing.
         */
        public static int getTranslatedEducationPathID(String enm) {
            if (Objects.equals(enm, recite.toString()))
                return R.string.recite;
            else if (Objects.equals(enm, initiation.toString()))
                return R.string.indoctrination;
            else if (Objects.equals(enm, recitationCorrection.toString()))
                return R.string.recitation_correction;
            else if (Objects.equals(enm, readAndEjaza.toString()))
                return R.string.read_and_license;
            else if (Objects.equals(enm, memorize.toString()))
                return R.string.memorize_review;
            else if (Objects.equals(enm, review.toString()))
                return R.string.review;
            else if (Objects.equals(enm, installing.toString()))
                return R.string.installation;
            return R.string.unkown;

        }
    }
    public enum WhiteLabelEducationPath{
        memorize3Parts,memorize15Parts,memorizeEntireQuran,readingsWithEjazah;
        /**
         * Every declared constant has a branch, so only null reaches the final fallback.
         */
        public static int getTranslatedEducationPathID(WhiteLabelEducationPath enm) {
            if (enm == memorize3Parts)
                return R.string.memorize3Parts;
            else if (enm == memorize15Parts)
                return R.string.memorize15Parts;
            else if (enm == memorizeEntireQuran)
                return R.string.memorizeEntireQuran;
            else if (enm == readingsWithEjazah)
                return R.string.readingsWithEjazah;
            return R.string.unkown;

        }
    }

    public enum WhiteLabelTajweed{
        yes,no,likely;
        /**
         * likely maps to R.string.maybe; yes and no map to resources ending in 1.
         */
        public static int getTranslatedEducationPathID(WhiteLabelTajweed enm) {
            if (enm == yes)
                return R.string.yes1;
            else if (enm == no)
                return R.string.no1;
            else if (enm == likely)
                return R.string.maybe;
            return R.string.unkown;
        }
    }
    public enum WhileLabelEducationLevel{
        primary,medium,secondary,university,master,PhD;
        /**
         * All six constants have branches, so only null gives R.string.unkown; medium and
         * university map to R.string.meduim and R.string.unviersity as named.
         */
        public static int getTranslatedEducationPathID(WhileLabelEducationLevel enm) {
            if (enm == primary)
                return R.string.primary;
            else if (enm == medium)
                return R.string.meduim;
            else if (enm == secondary)
                return R.string.secondary;
            else if (enm == university)
                return R.string.unviersity;
            else if (enm == master)
                return R.string.master;
            else if (enm == PhD)
                return R.string.phd;
            return R.string.unkown;
        }
    }

    /**
     * recite maps to R.string.Recite, a different resource from the R.string.recite used by
     * EducationPath. Any value not listed here, or null, yields R.string.unkown.
     */
    public static int getTranslatedEducationPathID(PlanEnums.PlanTypeStatus enm) {
        if (enm == PlanEnums.PlanTypeStatus.recitation)
            return R.string.recitation;
        else if (enm == PlanEnums.PlanTypeStatus.initiation)
            return R.string.indoctrination;
        else if (enm == PlanEnums.PlanTypeStatus.recite)
            return R.string.Recite;
        else if (enm == PlanEnums.PlanTypeStatus.readAndEjaza)
            return R.string.Permit_and_read;
        return R.string.unkown;
    }
}

/*
 * Enums here hold the string codes the app exchanges for ages, call types, reading types, plan
 * paths, teacher response timing and preference categories, with each code kept in a public value
 * field. Static methods turn those codes into localized labels from string resources; they return
 * "" for codes they do not know and throw on null. Other methods build lists of NormalPathModel or
 * String rows for selection screens. The getReadingPathLabels overloads also set the class's
 * single static flag.
 */
package com.fenravo.common.utils;

import android.content.Context;

import com.fenravo.common.Model.NormalPathModel;
import com.fenravo.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlanEnums {

    /**
     * Set to true by either getReadingPathLabels overload and never reset. getReadingType does not
     * read it: being static, it would blank the plans' reading types for the rest of the process
     * once the profile screen had shown a path.
     */
    private static boolean isreadAndEjazaIndoctrination;

    /**
     * Age ranges offered for teachers, where value is the range as shown; note that age_40_59
     * carries "13-59".
     */
    public enum TeacherAge {
        age_5_12("5-12"),
        age_40_59("13-59"),
        age_60("60+");

        public final String value;

        TeacherAge(String value) {
            this.value = value;
        }
    }


    /**
     * A plain enum with no code value, so callers use the constants or name().
     */
    public enum CALLOption {
        LastSessions,
        PlanDetails,
        ListOfBook,
        Quran
    }

    /**
     * Returns Arrays.asList over a fresh values() array. The list has a fixed size, so add or
     * remove throws, and it runs in declaration order from "5-12" to "60+".
     */
    public static List<StudentAge> getStudentAge() {

        return Arrays.asList(StudentAge.values());

    }

    /**
     * Builds three rows in enum order, pairing each TeacherAge range with a description string,
     * all with the flag false.
     */
    public static List<NormalPathModel> getTeacher(Context context) {

        List<NormalPathModel> list = new ArrayList<>();
        list.add(new NormalPathModel(TeacherAge.age_5_12.value, false, context.getString(R.string.initiationDesc)));
        list.add(new NormalPathModel(TeacherAge.age_40_59.value, false, context.getString(R.string.recitationDesc)));
        list.add(new NormalPathModel(TeacherAge.age_60.value, false, context.getString(R.string.reciteDesc)));
        return list;
    }

    /**
     * Arabic comes first here, while AppLanguages declares english first, so a row's position here
     * does not follow that enum's ordinal.
     */
    public static List<NormalPathModel> getAppLanguages(Context context) {

        List<NormalPathModel> list = new ArrayList<>();
        list.add(new NormalPathModel(context.getString(R.string.arabic), false, ""));
        list.add(new NormalPathModel(context.getString(R.string.english), false, ""));
        return list;
    }

    public enum StudentAge {
        age_5_12("5-12"),
        age_13_19("13-19"),
        age_20_39("20-39"),
        age_40_59("40-59"),
        age_60("60+");

        public final String value;

        StudentAge(String value) {
            this.value = value;
        }
    }

    /**
     * value is the code for who uses the app, and getForUse lists the matching labels in this same
     * order.
     */
    public enum UseAppFor {
        Myself("myself"),
        MyChild("myChild"),
        Both("both");

        public final String value;

        UseAppFor(String value) {
            this.value = value;
        }
    }

    /**
     * value is the language code, for example "ar", which is the value showCallTypeAlertDialog
     * tests for.
     */
    public enum AppLanguages {
        english("en"),
        arabic("ar");

        public final String value;

        AppLanguages(String value) {
            this.value = value;
        }
    }


    /**
     * value is the code for when the teacher corrects. ReplyTeacher maps a code to its label, and
     * getReplyTeacher lists the labels in this order, so index i of that list matches values()[i].
     */
    public enum PlanTeacherResponseType {
        AfterAlert("after-alert"),
        AfterMistake("after-mistake"),
        EndOfSession("end-of-session");

        public final String value;

        PlanTeacherResponseType(String value) {
            this.value = value;
        }
    }

    /**
     * Holds names only, with no code strings; name() gives, for example, "recitePercentage".
     */
    public enum PathPreferance {
        initiationPercentage,
        readAndEjazaPercentage,
        recitePercentage,
        recitationPercentage
    }


    /**
     * value is the session type code that getSessionType reads.
     */
    public enum CallType {
        normal("normal"),
        plan("plan");

        public final String value;

        CallType(String value) {
            this.value = value;
        }
    }


    /**
     * Recitation's code is "tarteel", not its name. getReadingType matches all three codes, while
     * getPreferenceReadingType matches only "hadr" and "tajweed".
     */
    public enum PlanReadingType {

        Tajweed("tajweed"),
        Recitation("tarteel"),
        Hadr("hadr");

        public final String value;

        PlanReadingType(String value) {
            this.value = value;
        }
    }

    /**
     * Codes differ from names for recitation, whose code is "recitationCorrection"; both
     * getReadingPathLabels overloads match on these codes.
     */
    public enum PlanTypeStatus {
        recitation("recitationCorrection"),
        initiation("initiation"),
        recite("recite"),
        readAndEjaza("readAndEjaza");

        public final String value;

        PlanTypeStatus(String value) {
            this.value = value;
        }
    }

    /**
     * getTeacherPreferanceFilterCategory labels only the first two codes, while
     * getTeacherPreferanceFilterCategoryFilter labels all three.
     */
    public enum TeacherPreferanceFilterCategory {
        MatchesYourPreferance("matchesYourPreferance"),
        CloseEnoughToYourPreferance("closeEnoughToYourPreferance"),
        DoesntMatchesYourPreferance("doesntMatchesYourPreferance");

        public final String value;

        TeacherPreferanceFilterCategory(String value) {
            this.value = value;
        }
    }

    /**
     * Builds four path rows in this order: indoctrination, recitation, Recite, Permit_and_read,
     * each with its description. This is not PlanTypeStatus declaration order, so a row's position
     * is not that enum's ordinal. getNormalPath has the same titles with empty descriptions, and
     * getReadingPathModelsTeacher has them with the teacher descriptions.
     */
    public static List<NormalPathModel> getReadingPathModels(Context context) {
        List<NormalPathModel> fenravoPlanList = new ArrayList<>();
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.indoctrination), false,
                context.getString(R.string.initiationDesc)));
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.recitation), false,
                context.getString(R.string.recitationDesc)));
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.Recite), false,
                context.getString(R.string.reciteDesc)));
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.Permit_and_read), false,
                context.getString(R.string.ejazaDes)));

        return fenravoPlanList;
    }

    public static List<NormalPathModel> getReadingPathModelsTeacher(Context context) {
        List<NormalPathModel> fenravoPlanList = new ArrayList<>();
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.indoctrination), false,
                context.getString(R.string.initiationDescT)));
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.recitation), false,
                context.getString(R.string.recitationDescT)));
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.Recite), false,
                context.getString(R.string.reciteDescT)));
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.Permit_and_read), false,
                context.getString(R.string.ejazaDesT)));

        return fenravoPlanList;
    }

    /**
     * Builds the same three level rows as getReadingLevelModels: beginner, intermediate and
     * advanced, each with its description.
     */
    public static List<NormalPathModel> getReadingTeachers(Context context) {
        List<NormalPathModel> fenravoPlanList = new ArrayList<>();
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.beginner), false,
                context.getString(R.string.beginnerDes)));
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.intermediate), false,
                context.getString(R.string.intermediatDesc)));
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.advanced), false,
                context.getString(R.string.advancedDesc)));

        return fenravoPlanList;
    }

    public static List<NormalPathModel> getReadingLevelModels(Context context) {
        List<NormalPathModel> fenravoPlanList = new ArrayList<>();
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.beginner), false,
                context.getString(R.string.beginnerDes)));
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.intermediate), false,
                context.getString(R.string.intermediatDesc)));
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.advanced), false,
                context.getString(R.string.advancedDesc)));

        return fenravoPlanList;
    }

    public static List<NormalPathModel> getNormalPath(Context context) {
        List<NormalPathModel> fenravoPlanList = new ArrayList<>();
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.indoctrination), false, ""));
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.recitation), false, ""));
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.Recite), false, ""));
        fenravoPlanList.add(new NormalPathModel(context.getString(R.string.Permit_and_read), false, ""));

        return fenravoPlanList;
    }

    /**
     * Lists the labels in PlanTeacherResponseType order (after alert, after mistake, end of
     * session), and Arrays.asList makes the list fixed size.
     */
    public static List<String> getReplyTeacher(Context context) {
        return Arrays.asList(context.getString(R.string.after_the_alarm),
                context.getString(R.string.Immediately_after_the_mistake),
                context.getString(R.string.end_of_the_session));
    }

    /**
     * Lists the labels in UseAppFor order (myself, myChild, both), so index i maps to
     * UseAppFor.values()[i].
     */
    public static List<String> getForUse(Context context) {
        return Arrays.asList(context.getString(R.string.AppUsage_myself),
                context.getString(R.string.AppUsage_myChild),
                context.getString(R.string.AppUsage_both));
    }

    /**
     * Maps a response code to its label; for example, "after-mistake" gives
     * Immediately_after_the_mistake. An unknown code gives "", and null throws because equals is
     * called on the argument.
     */
    public static String ReplyTeacher(Context context, String replayTeacher) {
        String value = "";
        if (replayTeacher.equals(PlanTeacherResponseType.AfterAlert.value)) {
            value = context.getString(R.string.after_the_alarm);
        } else if (replayTeacher.equals(PlanTeacherResponseType.AfterMistake.value)) {
            value = context.getString(R.string.Immediately_after_the_mistake);
        } else if (replayTeacher.equals(PlanTeacherResponseType.EndOfSession.value)) {
            value = context.getString(R.string.end_of_the_session);
        }
        return value;
    }

    /**
     * Follows the same pattern for session codes: "plan" gives the plan label, "normal" gives the
     * normal call label, and anything else gives "".
     */
    public static String getSessionType(Context context, String sessionTye) {
        String value = "";
        if (sessionTye.equals(CallType.plan.value)) {
            value = context.getString(R.string.plan);
        } else if
        (sessionTye.equals(CallType.normal.value)) {
            value = context.getString(R.string.normal_call);
        }
        return value;
    }

    /**
     * Gives "" for unknown values and throws on null.
     */
    public static String getReadingType(Context context, String readingTyp) {
        String value = "";
            // For example, "tarteel" fails the first two tests and matches Recitation, which gives
            // recitatio1.
            if (readingTyp.equals(PlanReadingType.Hadr.value)) {
                value = context.getString(R.string.haider_speed_hreading);
            } else if
            (readingTyp.equals(PlanReadingType.Tajweed.value)) {
                value = context.getString(R.string.intonation);
            } else if
            (readingTyp.equals(PlanReadingType.Recitation.value)) {
                value = context.getString(R.string.recitatio1);
            }

        return value;
    }


    /**
     * Unlike getReadingType, this has no label for the "tarteel" (Recitation)
     * value, which gives "".
     */
    public static String getPreferenceReadingType(Context context, String readingTyp) {
        String value = "";
        if (readingTyp.equals(PlanReadingType.Hadr.value)) {
            value = context.getString(R.string.haider_speed_hreading);
        } else if (readingTyp.equals(PlanReadingType.Tajweed.value)) {
            value = context.getString(R.string.intonation);
        }

        return value;
    }


    /**
     * Joins the labels of the known path codes in input order, each followed by a comma, so the
     * result ends with a trailing comma. For example, ["initiation", "recite"] gives the
     * indoctrination label, ",", the Recite label, ",". Unknown codes are skipped, duplicates are
     * repeated, and an empty list gives "".
     */
    public static String getReadingPathLabels(Context context, List<String> plangeArray) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plangeArray.size(); i++) {
            if (plangeArray.get(i).equals(PlanTypeStatus.initiation.value)) {
                // Matching initiation or readAndEjaza sets the shared flag.
                isreadAndEjazaIndoctrination = true;
                sb.append(context.getString(R.string.indoctrination)).append(",");
            } else if (plangeArray.get(i).equals(PlanTypeStatus.readAndEjaza.value)) {
                isreadAndEjazaIndoctrination = true;
                sb.append(context.getString(R.string.Permit_and_read)).append(",");
            } else if (plangeArray.get(i).equals(PlanTypeStatus.recitation.value)) {
                sb.append(context.getString(R.string.recitation)).append(",");
            } else if (plangeArray.get(i).equals(PlanTypeStatus.recite.value)) {
                sb.append(context.getString(R.string.Recite)).append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Labels a single path code with a trailing comma, or gives "" if the code is unknown. Unlike
     * the list overload, it sets the flag before any match, whatever the code is.
     */
    public static String getReadingPathLabels(Context context, String plane) {
        isreadAndEjazaIndoctrination = true;
        StringBuilder sb = new StringBuilder();
        if (plane.equals(PlanTypeStatus.initiation.value)) {
            sb.append(context.getString(R.string.indoctrination)).append(",");
        } else if (plane.equals(PlanTypeStatus.readAndEjaza.value)) {
            isreadAndEjazaIndoctrination = true;
            sb.append(context.getString(R.string.Permit_and_read)).append(",");
        } else if (plane.equals(PlanTypeStatus.recitation.value)) {
            sb.append(context.getString(R.string.recitation)).append(",");
        } else if (plane.equals(PlanTypeStatus.recite.value)) {
            sb.append(context.getString(R.string.Recite)).append(",");
        }

        return sb.toString();
    }


    /**
     * Null throws. "closeEnoughToYourPreferance" and "matchesYourPreferance" get labels, and every
     * other value gives "".
     */
    public static String getTeacherPreferanceFilterCategory(Context context,
                                                            String value) {
        String returnValue = "";
        if (value.equals(TeacherPreferanceFilterCategory.CloseEnoughToYourPreferance.value)) {
            returnValue = context.getString(R.string.TeacherPreferenceLabel_closeEnoughToYourPreferance);
        } else if
        (value.equals(TeacherPreferanceFilterCategory.MatchesYourPreferance.value)) {
            returnValue = context.getString(R.string.TeacherPreferenceLabel_matchesYourPreferance);
        } else if
        (value.equals(TeacherPreferanceFilterCategory.DoesntMatchesYourPreferance.value)) {
            // a non-matching preference gets no label here
        }
        return returnValue;
    }

    /**
     * Works like getTeacherPreferanceFilterCategory, except that "doesntMatchesYourPreferance"
     * also gets its label here.
     */
    public static String getTeacherPreferanceFilterCategoryFilter(Context context,
                                                                  String value) {
        String returnValue = "";
        if (value.equals(TeacherPreferanceFilterCategory.CloseEnoughToYourPreferance.value)) {
            returnValue = context.getString(R.string.TeacherPreferenceLabel_closeEnoughToYourPreferance);
        } else if
        (value.equals(TeacherPreferanceFilterCategory.MatchesYourPreferance.value)) {
            returnValue = context.getString(R.string.TeacherPreferenceLabel_matchesYourPreferance);
        } else if
        (value.equals(TeacherPreferanceFilterCategory.DoesntMatchesYourPreferance.value)) {
            returnValue = context.getString(R.string.TeacherPreferenceLabel_doesntMatchesYourPreferance);
        }
        return returnValue;
    }
}

/*
 * Checks that each education path string from the server, and each EducationPath value, maps to
 * its label resource. Unknown or null input gives the unknown label. The plan-type overload is
 * checked for two types whose labels also appear in the path preferences.
 */
package com.fenravo.common.utils;

import static org.junit.Assert.assertEquals;

import com.fenravo.common.R;
import com.fenravo.common.utils.Constants.EducationPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void educationPathsFromTheServerMapToTheirLabels() {
        assertEquals(R.string.recite, EducationPath.getTranslatedEducationPathID("recite"));
        // Several server strings differ from their labels: initiation shows the indoctrination
        // label, memorize the memorize-review label and installing the installation label.
        assertEquals(R.string.indoctrination, EducationPath.getTranslatedEducationPathID("initiation"));
        assertEquals(R.string.recitation_correction, EducationPath.getTranslatedEducationPathID("recitationCorrection"));
        assertEquals(R.string.read_and_license, EducationPath.getTranslatedEducationPathID("readAndEjaza"));
        assertEquals(R.string.memorize_review, EducationPath.getTranslatedEducationPathID("memorize"));
        assertEquals(R.string.review, EducationPath.getTranslatedEducationPathID("review"));
        assertEquals(R.string.installation, EducationPath.getTranslatedEducationPathID("installing"));
        assertEquals(R.string.unkown, EducationPath.getTranslatedEducationPathID("ReadAndEjaza")); // case counts
        // Null, passed either as a string or as the enum, gives the unknown label instead of
        // throwing.
        assertEquals(R.string.unkown, EducationPath.getTranslatedEducationPathID((String) null));
        assertEquals(R.string.unkown, EducationPath.getTranslatedEducationPathID((EducationPath) null));
        // the plan types carry the same labels as the path preferences show them
        assertEquals(R.string.indoctrination, Constants.getTranslatedEducationPathID(PlanEnums.PlanTypeStatus.initiation));
        assertEquals(R.string.recitation, Constants.getTranslatedEducationPathID(PlanEnums.PlanTypeStatus.recitation));
        // For every enum value, the lookup by its toString must give the same id as the lookup by
        // the value itself, so the two overloads cannot drift apart. The assertion message names
        // the value that fails.
        for (EducationPath path : EducationPath.values()) {
            assertEquals(path.toString(), EducationPath.getTranslatedEducationPathID(path.toString()),
                    EducationPath.getTranslatedEducationPathID(path));
        }
    }
}

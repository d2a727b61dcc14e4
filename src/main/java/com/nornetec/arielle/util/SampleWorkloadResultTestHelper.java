/*
 * Builds WorkloadResult objects for tests. Each has status OK, a custom start_time item, then
 * typed secondary items chosen by workload type, each valued 1.0, and finally a custom end_time
 * item. The two-argument overload supplies start and end from System.nanoTime() and delegates to
 * the four-argument one, which does all the building. Result types are resolved by constant name
 * through TestDb. No state is kept between calls, and each call builds a new result.
 */
package com.nornetec.arielle.util;

import static com.nornetec.arielle.model.testdb.TestDb.getResultTypeByJavaConstantName;

import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.impl.CustomWorkloadResultItem;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.types.WorkloadType;

/**
 * Helper class to generate result data for tests
 */
public class SampleWorkloadResultTestHelper
{
  /**
   * Expected PCMA Work score for the sample data.
   */
  public static final int PCMA_WORK_SCORE_FOR_SAMPLE_DATA = 405360;

  /**
   * Number of result items generated for the web browsing workload.
   */
  public static final int PCMA_WEB_BROWSING_RESULT_COUNT = 10;

  /**
   * Convenience overload for tests that do not care about timing. Start and end are raw nanoTime
   * readings widened to double, not values converted to the "s" unit that the time items are
   * labelled with.
   */
  public static WorkloadResult generateSampleWorkloadResult(int passNumber, WorkloadType type)
  {
    // The two nanoTime calls happen one after the other, so end minus start is 20_000 plus
    // whatever time passes between them. For example, readings of 1_000 and 1_050 give start
    // 1000.0 and end 21050.0. Large readings may round when converted to double.
    return generateSampleWorkloadResult(passNumber, type,
        System.nanoTime(), System.nanoTime() + 20_000);
  }

  public static WorkloadResult generateSampleWorkloadResult(int passNumber, WorkloadType type, double start, double end)
  {
    // The pass number is stored as given, and the status is always OK, whatever the type.
    WorkloadResult workloadResult = new WorkloadResult(passNumber, Status.OK);

    // start_time is added before the type-specific items and end_time after them, so a store that
    // keeps insertion order lists start, then the typed items, then end.
    workloadResult.addSecondaryResultItem(new CustomWorkloadResultItem("start_time", "s", start));

    // Any WorkloadType without a case below adds no typed items, so the result holds only
    // start_time and end_time. A null type throws NullPointerException here, because Java switches
    // on an enum reference.
    switch (type)
    {
      // Photo editing adds 29 typed items, covering plain filters, the _RS and _JAVA variants, and
      // the load, save, display and fetch steps. Each name must exist as a result type constant
      // known to TestDb.
      case PCMA_PHOTO_EDITING:
        // Every typed item in this method uses the value 1.0, so scores derived from this data
        // depend only on which items are present and how each type is weighted. The same holds for
        // PCMA_WORK_SCORE_FOR_SAMPLE_DATA, so adding, removing or revaluing items in any case may
        // change the expected score.
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_AUTOFIX"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_CONTRAST"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_CROSSPROCESS"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_DOCUMENTARY"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_FILLLIGHT"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_FISHEYE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_FLIP"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_GRAIN"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_GRAYSCALE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_LOMOISH"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_ROTATE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_SATURATE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_SHARPEN"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_TEMPERATURE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_RED_EYE_FACE_DETECT"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_RED_EYE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_LOAD"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_SAVE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_DISPLAY"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_FETCH"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_BLUR_RS"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_EMBOSS_RS"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_SHARPEN_RS"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_CROP_JAVA"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_EXPOSURE_JAVA"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_FLIP_JAVA"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_RGBADJUST_JAVA"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_ROTATE_JAVA"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_PHOTO_EDITING_CONTRAST_JAVA"), 1.0));
        break;
      // Writing adds six typed items, one per editing action plus load and save.
      case PCMA_WRITING:
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WRITING_LOAD"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WRITING_COPY_PASTE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WRITING_SAVE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WRITING_CUT_PASTE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WRITING_TYPE_TEXT"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WRITING_INSERT_PICTURES"), 1.0));
        break;
      // Web browsing adds exactly ten items, which is the value of PCMA_WEB_BROWSING_RESULT_COUNT.
      // Changing the number of lines in this case means that constant must change too. There are
      // three FROSTYMART framerate items and seven FROSTYPIN items, a mix of framerates and times.
      case PCMA_WEB_BROWSING:
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WEB_FROSTYMART_ITEM_ANIMATION_FRAMERATE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WEB_FROSTYMART_ITEM_CAROUSEL_FRAMERATE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WEB_FROSTYMART_ITEM_SCROLL_FRAMERATE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WEB_FROSTYPIN_ADD_ANIMATION_FRAMERATE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WEB_FROSTYPIN_OPEN_ITEM_FRAMERATE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WEB_FROSTYPIN_ITEM_SCROLL_FRAMERATE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WEB_FROSTYPIN_WRITE_SEARCH_TIME"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WEB_FROSTYPIN_RENDER_ITEMS_TIME"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WEB_FROSTYPIN_OPEN_SEARCH_TIME"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_WEB_FROSTYPIN_ADD_ITEM_TIME"), 1.0));
        break;
      // Video playback adds three typed items: loading time, framerate and seek time.
      case PCMA_VIDEO_PLAYBACK:
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_VIDEO_PLAYBACK_LOADING_TIME"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_VIDEO_PLAYBACK_FRAMERATE"), 1.0));
        workloadResult.addSecondaryResultItem(new TypedWorkloadResultItem(getResultTypeByJavaConstantName("PCMA_VIDEO_PLAYBACK_SEEK_TIME"), 1.0));
        break;
    }

    // end_time uses the same "s" unit label as start_time and closes the item list for every
    // workload type, including those with no case above.
    workloadResult.addSecondaryResultItem(new CustomWorkloadResultItem("end_time", "s", end));

    // A new WorkloadResult is built and returned on each call, so callers can change it without
    // affecting other tests.
    return workloadResult;
  }
}

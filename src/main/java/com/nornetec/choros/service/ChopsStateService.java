/*
 * Builds UI DLC states and hands out DLCs needing a settings refresh.
 */
package com.nornetec.choros.service;

import com.nornetec.choros.model.state.ChopsState;

import java.util.List;

public interface ChopsStateService {
    ChopsState getChopsState(com.nornetec.chops.clientmodel.ChopsState chopsState,
                             String mainProgramDlcName);
    List<String> getDlcsNeedingSettingsRefresh();
}

package com.evmeto.musicnotation.buss.view;

import com.evmeto.musicnotation.R;

/**
 * The editor's loading dialog (LoadDialogMgr2): the same spinner as LoadTipDialog with its own
 * text, so both can be up in one screen.
 */
public class LoadTipDialog2 extends LoadTipDialog {

    public static LoadTipDialog2 newInstance() {
        return new LoadTipDialog2();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_load_tip2;
    }
}

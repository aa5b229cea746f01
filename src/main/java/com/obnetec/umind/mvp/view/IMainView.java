/*
 * Methods the board's screen offers to the main menu. Most of them open a dialog, panel or screen,
 * and several take the View to show against. getContext and getWhiteboard give out the screen's
 * context and board, and finish_ closes the screen.
 */
package com.obnetec.umind.mvp.view;

import android.content.Context;
import android.view.View;

import com.obnetec.umind.view.Whiteboard;

/**
 * What the main menu asks of the board's screen.
 */
public interface IMainView {

    void showFileBrowser(View view, int type, boolean isExit);

    void showExitWhiteboard();

    void showQRCode(String imgUrl);

    void showSendMail(View view, int from);

    void showMore(View view);

    Context getContext();

    Whiteboard getWhiteboard();

    void showCamera();

    void showAbout();

    void showPage(View view);

    void showChangeBackground(View view);

    void showUpload(View view);

    void finish_();

    void showUcut();

    void showChangeScene(View view);

    void showBottomToolView();

    void hideBottomToolView();
}

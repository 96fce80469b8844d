package com.dradavex.expansion;

/** Automatic generated R.java file */
public final class R {
  public static final class drawable {
    public static final int notify_panel_notification_icon_bg=0x7f080205;
  }
  public static final class id {
    public static final int appIcon=0x7f0a0096;
    public static final int approveCellular=0x7f0a00ac;
    public static final int buttonRow=0x7f0a00d0;
    public static final int cancelButton=0x7f0a00d2;
    public static final int description=0x7f0a00fb;
    public static final int downloaderDashboard=0x7f0a0104;
    public static final int notificationLayout=0x7f0a0268;
    public static final int pauseButton=0x7f0a0278;
    public static final int progressAsFraction=0x7f0a028a;
    public static final int progressAsPercentage=0x7f0a028b;
    public static final int progressAverageSpeed=0x7f0a028c;
    public static final int progressBar=0x7f0a028d;
    public static final int progressTimeRemaining=0x7f0a028f;
    public static final int progress_bar=0x7f0a0290;
    public static final int progress_bar_frame=0x7f0a0291;
    public static final int progress_text=0x7f0a0296;
    public static final int resumeOverCellular=0x7f0a02a3;
    public static final int splashImage=0x7f0a02d1;
    public static final int statusText=0x7f0a02da;
    public static final int textPausedParagraph1=0x7f0a02f5;
    public static final int textPausedParagraph2=0x7f0a02f6;
    public static final int time_remaining=0x7f0a0302;
    public static final int title=0x7f0a0303;
    public static final int wifiSettingsButton=0x7f0a031b;
  }
  public static final class layout {
    public static final int downloader=0x7f0d003c;
    public static final int status_bar_ongoing_event_progress_bar=0x7f0d00ca;
  }
  public static final class string {
    public static final int downloader_alert_dialog_no=0x7f12009a;
    public static final int downloader_alert_dialog_ok=0x7f12009b;
    public static final int downloader_alert_dialog_text=0x7f12009c;
    public static final int downloader_alert_dialog_title=0x7f12009d;
    public static final int downloader_alert_dialog_yes=0x7f12009e;
    public static final int kilobytes_per_second=0x7f12013e;
    public static final int notification_download_complete=0x7f120166;
    public static final int notification_download_failed=0x7f120167;
    public static final int state_completed=0x7f120193;
    public static final int state_connecting=0x7f120194;
    public static final int state_downloading=0x7f120195;
    public static final int state_failed=0x7f120196;
    public static final int state_failed_cancelled=0x7f120197;
    public static final int state_failed_fetching_url=0x7f120198;
    public static final int state_failed_sdcard_full=0x7f120199;
    public static final int state_failed_unlicensed=0x7f12019a;
    public static final int state_fetching_url=0x7f12019b;
    public static final int state_idle=0x7f12019c;
    public static final int state_paused_by_request=0x7f12019d;
    public static final int state_paused_network_setup_failure=0x7f12019e;
    public static final int state_paused_network_unavailable=0x7f12019f;
    public static final int state_paused_roaming=0x7f1201a0;
    public static final int state_paused_sdcard_unavailable=0x7f1201a1;
    public static final int state_paused_wifi_disabled=0x7f1201a2;
    public static final int state_paused_wifi_unavailable=0x7f1201a3;
    public static final int state_unknown=0x7f1201a4;
    public static final int text_button_cancel=0x7f1201a8;
    public static final int text_button_cancel_verify=0x7f1201a9;
    public static final int text_button_pause=0x7f1201aa;
    public static final int text_button_resume=0x7f1201ab;
    public static final int text_button_resume_cellular=0x7f1201ac;
    public static final int text_button_wifi_settings=0x7f1201ad;
    public static final int text_paused_cellular=0x7f1201ae;
    public static final int text_paused_cellular_2=0x7f1201af;
    public static final int text_validation_complete=0x7f1201b0;
    public static final int text_validation_failed=0x7f1201b1;
    public static final int text_verifying_download=0x7f1201b2;
    public static final int time_remaining=0x7f1201b3;
    public static final int time_remaining_notification=0x7f1201b4;
  }
  public static final class style {
    public static final int ButtonBackground=0x7f1300c5;
    public static final int NotificationText=0x7f1300e2;
    public static final int NotificationTextShadow=0x7f1300e3;
    public static final int NotificationTitle=0x7f1300e4;
  }
}

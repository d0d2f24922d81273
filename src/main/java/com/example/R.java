package com.example;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f020002;
    public static int purple_200 = 0x7f020012;
    public static int purple_500 = 0x7f020013;
    public static int purple_700 = 0x7f020014;
    public static int teal_200 = 0x7f020015;
    public static int teal_700 = 0x7f020016;
    public static int white = 0x7f020019;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f04001d;
    public static int ic_launcher_foreground = 0x7f04001e;
    public static int img_studymate_logo_1781935545254 = 0x7f04001f;
    public static int img_studymate_logo_v2_1782644135506 = 0x7f040020;
    public static int logo = 0x7f040021;
    public static int studymate_cartoon_logo_1782645605806 = 0x7f04002f;
    public static int studymate_logo_v2_alternate_1782644289683 = 0x7f040030;
    public static int studymate_professional_logo_1781936471272 = 0x7f040031;
    public static int widget_accent_pill = 0x7f040032;
    public static int widget_card_background = 0x7f040033;
    public static int widget_gradient_background = 0x7f040034;
    public static int widget_input_mimic = 0x7f040035;

    private drawable() {}
  }

  public static final class id {
    public static int widget_chat_go_to_app = 0x7f050065;
    public static int widget_chat_refresh = 0x7f050066;
    public static int widget_chat_response = 0x7f050067;
    public static int widget_container = 0x7f050068;
    public static int widget_input_mimic_btn = 0x7f050069;
    public static int widget_pomodoro_countdown = 0x7f05006a;
    public static int widget_pomodoro_state = 0x7f05006b;
    public static int widget_streak_pill = 0x7f05006c;
    public static int widget_streak_text = 0x7f05006d;
    public static int widget_tasks_count = 0x7f05006e;
    public static int widget_title = 0x7f05006f;
    public static int widget_todo_check_1 = 0x7f050070;
    public static int widget_todo_check_2 = 0x7f050071;
    public static int widget_todo_check_3 = 0x7f050072;
    public static int widget_todo_row_1 = 0x7f050073;
    public static int widget_todo_row_2 = 0x7f050074;
    public static int widget_todo_row_3 = 0x7f050075;
    public static int widget_todo_text_1 = 0x7f050076;
    public static int widget_todo_text_2 = 0x7f050077;
    public static int widget_todo_text_3 = 0x7f050078;
    public static int widget_upcoming_event = 0x7f050079;

    private id() {}
  }

  public static final class layout {
    public static int chat_widget_layout = 0x7f070000;
    public static int study_widget_layout = 0x7f07000a;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f080000;
    public static int ic_launcher_round = 0x7f080001;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0a0001;

    private string() {}
  }

  public static final class style {
    public static int Theme_MyApplication = 0x7f0b000a;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f0d0000;
    public static int chat_widget_info = 0x7f0d0001;
    public static int data_extraction_rules = 0x7f0d0002;
    public static int study_widget_info = 0x7f0d0003;

    private xml() {}
  }
}

/*
 * Holds the app's shared global values as static fields of one class with no methods: mutable
 * connection settings, session state, mixer levels and display size that any code can read or
 * overwrite, plus fixed integer codes grouped by feature. The codes cover song playback, volume
 * and tone, service calls, atmosphere sounds, audio effects, lighting, air conditioning, game keys
 * and song categories. Since nothing here synchronizes access, the last write wins for every
 * mutable field.
 */
package cn.com.torvania.phone12a.value;

/**
 * 项目的一些重要的静态变量
 */
public class GreatValue {

    // socket通讯的服务器地址和端口
    public static String SOCKET_SERVER_IP = "";
    /**
     * The socket port is an int, but the HTTP port on the next group is a String, so code that
     * combines them must convert one side.
     */
    public static int SOCKET_SERVER_PORT = 9000;

    // Http服务器地址和端口
    public static String HTTP_SERVER_IP = "";
    public static String HTTP_SERVER_PORT = "4666";

    // 验证码
    public static String VERIFICATION_CODE = "";

    // 数据库名字
    public static String KTV_DB = "/torvania.db";

    // 已点列表显示数量
    public static int SELECTED_SONG_COUNT = 0;

    // 麦克风、音乐、音调
    public static String MIC_NUM = "50";
    /**
     * Levels and switches are kept as strings, "50" for both levels, "0" for tone and "false" for
     * the flags, so callers compare text rather than numbers or booleans.
     */
    public static String MUSIC_NUM = "50";
    public static String TONE_NUM = "0";
    public static String IS_MUTE = "false";
    public static String IS_TRACK = "false";
    public static String IS_PLAY = "false";

    // 登录状态
    public static boolean LOGIN_STATE = false;
    /**
     * Both login flags start false and are plain static fields, so a change made on one thread
     * carries no visibility guarantee for another.
     */
    public static boolean IS_RELOGIN = false;

    /**
     * Theme codes run 2001 to 2008, in their own thousand block apart from singers at 1001, top
     * songs at 3001 and new songs at 4001, so no category code collides across groups. Like every
     * static final int here, they are compile-time constants inlined into callers, so editing one
     * requires recompiling the code that uses it.
     */
    public static final int THEME_DJ = 2001;
    public static final int THEME_DANCE = 2002;
    public static final int THEME_ARMY = 2003;
    public static final int THEME_DUET = 2004;
    public static final int THEME_CLASSIC = 2005;
    public static final int THEME_CHILDREN = 2006;
    public static final int THEME_BLESS = 2007;
    public static final int THEME_FOLK = 2008;
    public static final int APP_VERSION = 1;

    public static final int GAME_BACK = 27;


    /* Start UM、LD常量 */
    public static final int SONG_REPLAY = 121;
    public static final int SONG_PREVIOUS = 122;
    public static final int SONG_ACCOMPANY_ORIGINAL = 123;
    public static final int SONG_PLAY_PAUSE = 124;
    public static final int SONG_MUTE = 125;
    /**
     * SONG_NEXT is 120 while its neighbours run 121 to 125 and 127, so these values cannot be
     * derived by offset from one another.
     */
    public static final int SONG_NEXT = 120;
    public static final int SONG_ENJOYMERT = 127;
    public static final int SONG_NAME = 9999;


    /**
     * Music, microphone, tune and reverberation codes fill 140 to 148 contiguously.
     */
    public static final int MUSIC_VOLUME_UP = 140;
    public static final int MUSIC_VOLUME_DOWN = 141;
    public static final int MICROPHONE_VOLUME_UP = 142;
    public static final int MICROPHONE_VOLUME_DOWN = 143;
    public static final int TUNE_UP = 144;
    public static final int TUNE_DOWN = 145;
    public static final int TUNE_ORIGINAL = 146;
    public static final int REVERBERATION_DOWN = 147;
    public static final int REVERBERATION_UP = 148;

    /**
     * Call codes are 100 to 104 and then 108.
     */
    public static final int CALL_ATTENDANT = 100;
    public static final int CALL_PR_MANAGER = 101;
    public static final int CALL_ACOUSTICS_ENGINEER = 102;
    public static final int CALL_CLEANER = 103;
    public static final int CALL_DUTY_MANAGER = 104;
    public static final int CALL_PAY_MONEY = 108;

    public static final int ATMOSPHERE_APPLAUSE = 160;
    public static final int ATMOSPHERE_CHEER = 161;
    public static final int ATMOSPHERE_OUTCRY = 162;
    public static final int ATMOSPHERE_WHISTLE = 163;

    public static final int AUDIO_EFFECT_STANDARD = 170;
    public static final int AUDIO_EFFECT_THEATER = 171;
    public static final int AUDIO_EFFECT_PROFESSIONAL = 172;
    public static final int AUDIO_EFFECT_MAGIC = 173;
    public static final int ENVIRONMENT_AUDIO_CLOSE = 180;
    public static final int ENVIRONMENT_AUDIO_MEETING = 181;
    public static final int ENVIRONMENT_AUDIO_AIRPORT = 182;
    public static final int ENVIRONMENT_AUDIO_ROAD = 183;
    public static final int ENVIRONMENT_AUDIO_STATION = 184;
    public static final int LIGHT_CLOSE = 190;
    public static final int LIGHT_STANDARD = 191;
    public static final int LIGHT_BACKGROUND = 192;
    public static final int LIGHT_STAGE = 193;
    public static final int LIGHT_SCINTILLATION = 194;
    public static final int AIR_CONDITION_STRONG = 420;
    public static final int AIR_CONDITION_MID = 421;
    public static final int AIR_CONDITION_WEAK = 422;
    /* Start 主题数字常量 */
    public static final int SINGER_CHINESE_MAN = 1001;// 华语男歌手
    public static final int SINGER_CHINESE_WOMAN = 1002;// 华语女歌手
    public static final int SINGER_CHINESE_GROUP = 1003;// 华语组合
    public static final int SINGER_JPKOR = 1004;// 韩日歌手
    public static final int SINGER_EUROPE = 1005;// 欧美歌手
    public static final int SINGER_FOREIGN = 1006;// 其他外语
    public static final int SINGER_HOT = 1007;// 热门歌手
    public static final int SINGER_ALL = 1008;// 所有歌手
    /**
     * Japan and Korea each get a code (1009, 1010) apart from the combined 1004.
     */
    public static final int SINGER_JAPAN = 1009; // 日本歌手
    public static final int SINGER_KOREA = 1010; // 韩国歌手
    public static final int SINGER_INTERNET = 1011; // 网络歌手

    public static final int NEWSONG_MONTH = 4001;// 最近一月
    public static final int NEWSONG_SEASON = 4002;// 最近一季
    public static final int NEWSONG_YEAR = 4003;// 最近一年

    public static final int TOPSONG_CHINESE = 3001;// 华语TOP
    public static final int TOPSONG_CANTONESE = 3002;// 粤语TOP
    public static final int TOPSONG_MINNAN = 3003;// 闽南TOP
    public static final int TOPSONG_ENGLISH = 3004;// 英语TOP
    public static final int TOPSONG_JAPAN = 3005;// 日语TOP
    public static final int TOPSONG_KOR = 3006;// 韩语TOP
    public static final int TOPSONG_OTHER = 3007;// 其他TOP
    public static final int TOPSONG_ALL = 3008;// 全部排行
    /* End 主题数字常量 */


    /* Start 游戏控制器*/
    public static final int GAME_LEFT = 37;
    public static final int GAME_TOP = 38;
    public static final int GAME_RIGHT = 39;
    public static final int GAME_BOTTOM = 40;
    public static final int GAME_OK = 13;
    public static final int GAME_OPEN_OR_CLOSE = 77;
    /* End 游戏控制器*/

    public static final int DISCHARGE_AIR_FUNCTION          = 440;
    /* Start 相机分辨率适配*/
    public static int DISPLAY_WIDTH = 0;
    public static int DISPLAY_HEIGHT = 0;
    public static int CAMERA_FACING_TYPE = 0;
    /* End 相机分辨率适配*/

    // 房间状态
    public static String ROOM_STATE = "OPEN";
}

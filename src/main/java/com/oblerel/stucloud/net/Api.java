/*
 * Holds the server host and the endpoint paths as constants; ApiService uses the paths inside
 * Retrofit annotations, which need compile-time constants, and interface fields are implicitly
 * static final.
 */
package com.oblerel.stucloud.net;

/**
 * Ajax URL 常量
 */

public interface Api {

    /**
     * Server root; the paths below are relative and each already carries its own query string.
     */
    String HOST = "https://203.0.113.10/cloudapi/";

    //家长登陆接口
    String PARENT_LOGIN = "index.php?m=Home&c=Student&a=parentlogin";
    //学生信息接口
    String STUDENT_INFO = "index.php?m=Home&c=Student&a=findstuinfobyid";
    //教师平均得分接口
    String TEACHER_WATCHEDCOUNT = "index.php?m=Home&c=Teacher&a=getteachergroupbylogs";
    //基准费用记录条数接口
    String STUDENT_BASEPAID = "index.php?m=Home&c=User&a=getbystuidbaselogs";
    //特殊费用记录条数接口
    String STUDENT_TESEPAID = "index.php?m=Home&c=User&a=getbystuidkindlogs";
    // 学生能力接口
    String STUDENT_ABLITY = "index.php?m=Home&c=Student&a=getstuviewauth";
    //老师考勤信息接口
    String TEATOTAL = "index.php?m=Home&c=Teacher&a=groupbyteacherid";
    //学生登陆接口
    String STUDENT_LOGIN = "index.php?m=Home&c=Student&a=studentapplogin";
    /**
     * Basic information endpoint; ApiService calls it with no parameters.
     */
    String BASE_INFO = "index.php?m=Home&c=Index&a=baseinfo";
    //代理商登录
    String AGENT_LOGIN = "index.php?m=Home&c=User&a=webuserlogin";
    //数据字典
    String DICTIONARY = "index.php?m=Home&c=Student&a=getdictdata";
    //老师登录
    String TEACHER_LOGIN = "index.php?m=Home&c=Teacher&a=teacherlogin";
    //-App版本更新
    String UPDATAAPP = "index.php?m=Home&c=App&a=getparentValue";
    //终端MAC、IP，地址提交接口
    String SUBMIT_IP_ADDRESS = "index.php?m=Home&c=User&a=submitipaddress";
    //安全机上传报警信息接口
    String SUBMIT_WARNING = "index.php?m=Home&c=User&a=warningaddress";
    //打开关闭报警开关接口
    String CHANGEFLAG = "index.php?m=Home&c=User&a=updatepolicelog";
}

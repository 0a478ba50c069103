// Stand-in for the Umeng social SDK's service config (com.umeng.socialize.bean.SocializeConfig).
package com.umeng.socialize.bean;

public class SocializeConfig {
}

// Stand-in for the Umeng social SDK's entity bean (com.umeng.socialize.bean.SocializeEntity).
package com.umeng.socialize.bean;

public class SocializeEntity {
}

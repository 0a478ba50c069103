// Stand-in for the Umeng social SDK's request type (com.umeng.socialize.controller.RequestType).
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}

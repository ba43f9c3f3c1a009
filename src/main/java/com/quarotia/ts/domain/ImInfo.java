/*
 * IM id, logo and nickname grouped together for chat display.
 */
package com.quarotia.ts.domain;

public class ImInfo {
	public String imid;
	public String logo;
	public String nickname;
}

/* Stand-in for Tencent's YSDK (sign-in and billing service, not served by any registry): only the members this app calls. */
package com.tencent.ysdk.module.user;

import java.util.Vector;

public class UserRelationRet {
    public int ret;
    public int flag;
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();
}

package com.ralretor.dongji.eventbus;

/**头像更新**/
public class RefreshAvatar {

}

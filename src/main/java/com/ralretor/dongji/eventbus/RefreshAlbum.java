package com.ralretor.dongji.eventbus;

/**相册刷新**/
public class RefreshAlbum {

}

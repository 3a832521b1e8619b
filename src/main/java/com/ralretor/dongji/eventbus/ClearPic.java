/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.ralretor.dongji.eventbus;

public class ClearPic {

}

/*
 * Empty class whose instances carry no data beyond their own type.
 */
package com.oblevik.yqtui.my.event;

public class RelieveKidEvent {
}

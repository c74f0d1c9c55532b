package com.norlafen.bean;

import java.util.List;

/**
 * A server answer whose payload is a list; state "1" is success.
 */
public class BaseListField<T> {
    public String state;
    public List<T> result;
}

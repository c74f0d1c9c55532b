package com.norlafen.bean;

/**
 * A server answer: state "1" is success, meg an extra flag or message, result the payload.
 */
public class BaseField<T> {
    public String state;
    public String meg;
    public T result;
}

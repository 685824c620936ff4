/*
 * An empty public class with no fields, constructors or methods.
 */
package com.sylarix.bff.config;

public class MongoBean {
}

/*
 * Empty base type whose only job is to make its subclasses Serializable.
 */
package com.prilevio.prilevio.common.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}

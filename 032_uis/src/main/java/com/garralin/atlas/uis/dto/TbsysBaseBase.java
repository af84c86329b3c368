/*
 * Empty generic class that declares only the type parameter T.
 */
package com.garralin.atlas.uis.dto;

public class TbsysBaseBase<T> {
}

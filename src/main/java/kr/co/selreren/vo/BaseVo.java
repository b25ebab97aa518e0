/*
 * An empty base class with no fields or methods.
 */
package kr.co.selreren.vo;

public class BaseVo {
}

// Stand-in for Tencent GDT AdError: only a listener parameter type; the stand-in ads never fail.
package com.qq.e.comm.util;

public class AdError {
}

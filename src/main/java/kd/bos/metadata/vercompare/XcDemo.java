package kd.bos.metadata.vercompare;

/**
 * @Description 测试
 */
public class XcDemo implements IXmlCompare {
}

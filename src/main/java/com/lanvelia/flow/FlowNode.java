package com.lanvelia.flow;

/**
 * 流程节点
 *
 */
public interface FlowNode {

  /**
   * 连接下个节点方法
   * @param nextNode 下个节点
   */
  void link(FlowNode nextNode);

  /**
   * 每个节点执行操作
   */
  void execute();

}

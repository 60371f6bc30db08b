package com.ai.appframe2.module;

/**
 * 模块初始化接口：模块定义文件中的 &lt;initial name="..."/&gt; 所指的类实现该接口，
 * ModuleFactory 设置属性和 configdata 之后调用 initial()
 */
public interface ModuleInitial {
    /**
     * Takes no arguments; its settings arrive beforehand through properties and configdata.
     */
    public void initial();
}

/*
 * An abstract Runnable that stores a URL string at construction, keeps it in a protected field for
 * subclasses, and returns it through getURL.
 */
package com.obronia.ybk.utils;

/**
 * 线程池中的线程通过抽象成纯抽象的抽象任务类来实现自定义线程处理的过程。
 * 在这个类中通过定义一个URL来标识一个线程。
 */
public abstract class ThreadPoolTask implements Runnable {

    protected String m_url;

    /**
     * The url is stored as given, so a null argument makes getURL return null.
     */
    public ThreadPoolTask(String url) {
        m_url = url;
    }

    /**
     * 可能出现的构造器
     */
    public ThreadPoolTask() {
        m_url = "";
    }

    /**
     * 返回线程自身的URL。
     */
    public String getURL() {
        return m_url;
    }

    /**
     * 处理过程函数。
     */
    @Override
    public abstract void run();

}

/*
 * HTTP entry point for calls across JVMs. A POST body holds a Java-serialized call description,
 * which is passed to ServiceRemoteImpl, and the serialized reply goes into the response. GET only
 * prints a notice.
 */
package com.ai.appframe2.service.proxy;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务动态代理远程调用类的Servlet实现，跨虚拟机调用的Servlet入口
 */
public class ServiceServlet extends HttpServlet {
    public ServiceServlet() {

    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException{
        response.getWriter().print(ServiceServlet.class.getName()+" is only applicable to post pattern\uff01");
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // ObjectInputStream reads the stream header in its constructor, so the request body must
        // start with a Java serialization stream.
        ServiceRemoteImpl.execute(new ObjectInputStream(request.getInputStream()),new ObjectOutputStream(response.getOutputStream()));
    }
}

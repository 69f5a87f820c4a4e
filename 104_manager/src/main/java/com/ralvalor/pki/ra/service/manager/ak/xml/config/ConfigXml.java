/*
 * Runs once after the Spring Boot context starts. It fetches the Jackson XML message converter
 * bean and turns on the XML declaration in that converter's mapper, so the XML it writes begins
 * with one. It then loads a Woodstox writer class at startup.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.config;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;
import com.ralvalor.pki.core.utils.SpringBeanUtils;

import org.springframework.boot.CommandLineRunner;
import org.springframework.http.converter.xml.MappingJackson2XmlHttpMessageConverter;
import org.springframework.stereotype.Component;

@Component
public class ConfigXml implements CommandLineRunner{
    @Override
    public void run(String... strings) throws Exception {
        MappingJackson2XmlHttpMessageConverter xmlHttpMessageConverter = SpringBeanUtils.getBean(MappingJackson2XmlHttpMessageConverter.class);
        // Fails with ClassCastException unless the converter's mapper is an XmlMapper.
        XmlMapper xmlMapper = (XmlMapper) xmlHttpMessageConverter.getObjectMapper();
        /*
        设置 xml 头标签
        */
        xmlMapper.enable(ToXmlGenerator.Feature.WRITE_XML_DECLARATION);
        // 提前加载 BufferingXmlWriter 类
        Class.forName("com.ctc.wstx.sw.BufferingXmlWriter");
    }
}

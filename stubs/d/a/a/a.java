package d.a.a;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Stand-in for fastjson's JSON under its obfuscated name (d.a.a.a); hands on to com.alibaba:fastjson.
 */
public class a {

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }
}

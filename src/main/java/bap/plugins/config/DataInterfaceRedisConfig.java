package bap.plugins.config;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * 接口redis的相关配置
 */
@Configuration
@Data
public class DataInterfaceRedisConfig {

    /**
     * 接口调用地址配置对应的hash
     */
    @Value("${spring.redis.jedis.jieKDY_PeiZhi_Hash}")
    private String jieKDY_PeiZhi_Hash;

    /**
     * 接口返回值的hash
     */
    @Value("${spring.redis.jedis.jieKDY_Value_Hash}")
    private String jieKDY_Value_Hash;

    /**
     * 接口管理配置对应的hash
     */
    @Value("${spring.redis.jedis.JieKouGuanLi_PeiZhi_Hash}")
    private String JieKouGuanLi_PeiZhi_Hash;
}

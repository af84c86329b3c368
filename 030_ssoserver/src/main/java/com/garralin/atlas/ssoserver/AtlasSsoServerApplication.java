/*
 * Boots the Spring application and, once it has started, picks the token store and then starts the
 * SSO client sync in AppListener. The store switch runs before init, so later token operations use
 * the chosen store.
 */
package com.garralin.atlas.ssoserver;

import cn.dev33.satoken.SaManager;
import cn.dev33.satoken.dao.SaTokenDaoDefaultImpl;

import com.garralin.atlas.ssoserver.config.AtlasConfig;
import com.garralin.atlas.ssoserver.service.AppListener;

import javax.annotation.Resource;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;

@SpringBootApplication
public class AtlasSsoServerApplication implements ApplicationListener<ApplicationStartedEvent> {

	@Resource
	private AtlasConfig atlasConfig;

	@Resource
	private AppListener appListener;

	public static void main(String[] args) {
		SpringApplication.run(AtlasSsoServerApplication.class, args);
	}

	@Override
	public void onApplicationEvent(ApplicationStartedEvent event) {
		// 禁用 Redis 时使用内存存储
		if (atlasConfig.getDisableRedis()) {
			// Replaces Sa-Token's storage with its in-memory default, so tokens live only in this
			// process and are lost on restart.
			SaManager.setSaTokenDao(new SaTokenDaoDefaultImpl());
		}
		appListener.init();
	}
}

/*
 * Builds the HTTP security setup once at startup, choosing between the CAS sign-in and open access
 * by the login model ProjectConfig reports then, so a change of mode takes effect only after a
 * restart. Both modes disable CSRF and share the same logout handling.
 */
package com.garralin.atlas.map.config;

import com.garralin.atlas.map.base.config.ProjectConfig;
import com.garralin.atlas.map.service.impl.CustomOAuth2UserService;

import javax.servlet.http.HttpSession;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;

/**
 * Registers the sign-in the code writes: in CAS mode (project.login-model=cas) every page needs a CAS user, the
 * OAuth2 login starts at LoginAction's /login, CustomOAuth2UserService makes the user, and after sign-in the user
 * returns to the auth_url LoginAction kept (a path of this program) or to cas.default-success-url. In the other
 * modes no sign-in is asked. /logout runs MyLogoutHandler, which redirects itself.
 */
@Configuration
@EnableWebSecurity
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {

    private final ProjectConfig projectConfig;
    private final CasOAuth2Config oAuth2Config;
    private final MyLogoutHandler logoutHandler;
    private final CustomOAuth2UserService userService;

    public WebSecurityConfig(ProjectConfig projectConfig, CasOAuth2Config oAuth2Config, MyLogoutHandler logoutHandler,
                             CustomOAuth2UserService userService) {
        this.projectConfig = projectConfig;
        this.oAuth2Config = oAuth2Config;
        this.logoutHandler = logoutHandler;
        this.userService = userService;
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // Applies in every mode, so form and JSON posts need no CSRF token.
        http.csrf().disable();
        if (ProjectConfig.LOGIN_CAS.equals(projectConfig.getLoginModel())) {
            // Changes only how the target is chosen; the parent handler redirects to a saved
            // request when one exists and calls this method only when there is none.
            SavedRequestAwareAuthenticationSuccessHandler successHandler = new SavedRequestAwareAuthenticationSuccessHandler() {
                @Override
                protected String determineTargetUrl(javax.servlet.http.HttpServletRequest request,
                                                    javax.servlet.http.HttpServletResponse response) {
                    // getSession(false) never creates a session, so a request without one falls
                    // straight to the default target.
                    HttpSession session = request.getSession(false);
                    Object authUrl = session == null ? null : session.getAttribute("auth_url");
                    if (authUrl != null) {
                        // Removed before it is checked, so a used or rejected auth_url is not
                        // applied to a later sign-in.
                        session.removeAttribute("auth_url");
                        String target = authUrl.toString();
                        if (target.startsWith("/") && !target.startsWith("//")) {
                            return target;
                        }
                    }
                    // The parent answers with the default target URL set below,
                    // cas.default-success-url.
                    return super.determineTargetUrl(request, response);
                }
            };
            successHandler.setDefaultTargetUrl(oAuth2Config.getDefaultSuccessUrl());
            // The sign-in page and the OAuth2 authorisation and callback paths must stay open, or
            // the flow could never start or finish without a user.
            http.authorizeRequests().antMatchers("/login", "/oauth2/**", "/login/oauth2/**").permitAll()
                    .anyRequest().authenticated();
            // The user service runs after the token exchange and builds the principal kept for the
            // session.
            http.oauth2Login().loginPage("/login").successHandler(successHandler)
                    .userInfoEndpoint().userService(userService);
        } else {
            // Without CAS, every request is allowed, with or without a user.
            http.authorizeRequests().anyRequest().permitAll();
        }
        // The empty success handler replaces the default redirect to the login page, so no second
        // redirect follows the one MyLogoutHandler sends.
        http.logout().addLogoutHandler(logoutHandler).logoutSuccessHandler((request, response, authentication) -> { });
    }
}

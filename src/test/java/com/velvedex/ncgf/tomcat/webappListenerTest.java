package com.velvedex.ncgf.tomcat;

import static com.velvedex.ncgf.TestInstall.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.core.StandardContext;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class webappListenerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Clears the singleton by reflection so that each test starts from a fresh instance with no
     * webapp recorded.
     */
    @Before
    public void newSingleton() throws Exception {
        Field instance = webappListSingleton.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void started(String path) {
        StandardContext context = new StandardContext();
        context.setPath(path);
        new webappListener().lifecycleEvent(new LifecycleEvent(context, Lifecycle.AFTER_START_EVENT));
    }

    @Test
    public void reportsAllStartedOnceEveryListedWebappHasStartedWithRootAsDesktop() throws Exception {
        // desktop and webservice are awaited; the root path "" counts as desktop.
        write(new File(tomcat(tmp.getRoot()), "conf/webapps.properties"), "desktop=desktop\nwebservice=webservice\n");
        started("/webservice");
        // /manager is not listed and doesn't count toward all started.
        started("/manager");
        assertFalse(webappListSingleton.getInstance().isAllWebappsStarted());
        started("");
        assertTrue(webappListSingleton.getInstance().isAllWebappsStarted());
    }

    @Test
    public void withoutWebappsPropertiesTheWebappStartsAndNoneIsAwaited() {
        tomcat(tmp.getRoot());
        started("/webservice");
        assertTrue(webappListSingleton.getInstance().isAllWebappsStarted());
    }
}

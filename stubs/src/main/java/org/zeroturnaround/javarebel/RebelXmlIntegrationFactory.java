/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.nio.file.Files;

/** Reads the <dir name="..."> entries of an archive's own rebel.xml (at its root or under WEB-INF/classes). */
public class RebelXmlIntegrationFactory {
  private static final RebelXmlIntegrationFactory INSTANCE = new RebelXmlIntegrationFactory();
  private static final Pattern DIR = Pattern.compile("<dir\\s+name\\s*=\\s*\"([^\"]*)\"");

  public static RebelXmlIntegrationFactory getInstance() {
    return INSTANCE;
  }

  public RebelSource[] getRebelClassPathSources(File archive) {
    for (String place : new String[] { "rebel.xml", "WEB-INF/classes/rebel.xml" }) {
      File xml = new File(archive, place);
      if (xml.isFile()) {
        try {
          List<RebelSource> sources = new ArrayList<RebelSource>();
          Matcher m = DIR.matcher(new String(Files.readAllBytes(xml.toPath()), "UTF-8"));
          while (m.find()) {
            sources.add(new RebelSource(new File(m.group(1))));
          }
          return sources.toArray(new RebelSource[0]);
        } catch (java.io.IOException e) {
          LoggerFactory.getLogger("Agent").errorEcho(e);
        }
      }
    }
    return null;
  }
}

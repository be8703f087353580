<?xml version="1.0" encoding="UTF-8"?>
<!-- Sample stylesheet for cl.XSLTer: lists the ports of ports.xml as text lines. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:template match="/Controller">
    <xsl:text>Controller </xsl:text><xsl:value-of select="@name"/><xsl:text>&#10;</xsl:text>
    <xsl:for-each select="Port">
      <xsl:text>Port </xsl:text><xsl:value-of select="@slot"/>/<xsl:value-of select="@port"/>
      <xsl:text> speed </xsl:text><xsl:value-of select="@speed"/><xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>

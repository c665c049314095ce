# Writes R.java for one library package: the symbols of its own R.txt (second file) with the
# values that the app's link gave them (first file, the app's R.txt); 0 or {} where none.
FNR == NR {
  if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); arr[$3] = v }
  else val[$2 "/" $3] = $4
  next
}
{
  t = $2; n = $3
  if (!(t in seen)) { seen[t] = 1; order[++types] = t }
  if ($1 == "int[]") line = "    public static final int[] " n " = " (n in arr ? arr[n] : "{ }") ";"
  else line = "    public static final int " n " = " (((t "/" n) in val) ? val[t "/" n] : "0") ";"
  body[t] = body[t] "  " line "\n"
}
END {
  print "package " pkg ";"
  print "public final class R {"
  for (i = 1; i <= types; i++) {
    t = order[i]
    print "  public static final class " t " {"
    printf "%s", body[t]
    print "  }"
  }
  print "}"
}

// Draws the measurement charts of the weight, blood pressure and glucose screens on a canvas.
// The screens call DrawChart(style, xLabels, lines, lineStyles, assistLines[, h, w]) for line
// charts (a line is a list of [x, value, label] points, x counting days from the first label),
// DrawChart(style, dots, areas) for the distribution chart (dots are [x, y, color, size]),
// SetValues(values) for the statistics table and setChartSize(height, width).
var chartWidth = 0, chartHeight = 0;

function setChartSize(h, w) {
  chartHeight = h; chartWidth = w;
}

function chartCanvas(style) {
  var c = document.getElementById('chart');
  c.width = style.width || chartWidth || window.innerWidth;
  c.height = style.height || chartHeight || 240;
  var g = c.getContext('2d');
  g.fillStyle = '#ffffff'; g.fillRect(0, 0, c.width, c.height);
  g.font = '10px sans-serif';
  return g;
}

function DrawChart(style, a, b, c, d) {
  if (c === undefined) { drawDots(style, a, b); } else { drawLines(style, a, b, c, d || []); }
}

function drawLines(style, xLabels, lines, lineStyles, assistLines) {
  var g = chartCanvas(style), W = g.canvas.width, H = g.canvas.height;
  var left = 30, top = style.topBorder || 10, bottom = H - 20, right = W - 10;
  var min = style.valueMin, max = style.valueMax, i, j;
  if (min === undefined || max === undefined) {
    var lo = 1e9, hi = -1e9;
    for (i = 0; i < lines.length; i++) for (j = 0; j < lines[i].length; j++) {
      lo = Math.min(lo, lines[i][j][1]); hi = Math.max(hi, lines[i][j][1]);
    }
    for (i = 0; i < assistLines.length; i++) { lo = Math.min(lo, assistLines[i].value); hi = Math.max(hi, assistLines[i].value); }
    if (lo > hi) { lo = 0; hi = 100; }
    if (min === undefined) min = Math.floor(lo - 5);
    if (max === undefined) max = Math.ceil(hi + 5);
  }
  if (max <= min) max = min + 1;
  var n = Math.max(xLabels.length - 1, 1);
  function px(x) { return left + (right - left) * x / n; }
  function py(v) { return bottom - (bottom - top) * (v - min) / (max - min); }
  g.strokeStyle = '#808080'; g.beginPath(); g.moveTo(left, top); g.lineTo(left, bottom); g.lineTo(right, bottom); g.stroke();
  g.fillStyle = style.labelColor || '#000000';
  g.fillText(String(max), 2, top + 8); g.fillText(String(min), 2, bottom);
  for (i = 0; i < xLabels.length; i++) if (xLabels[i]) g.fillText(xLabels[i], px(i) - 8, H - 6);
  for (i = 0; i < assistLines.length; i++) {
    var al = assistLines[i];
    g.strokeStyle = al.color || '#ff0000'; g.beginPath(); g.moveTo(left, py(al.value)); g.lineTo(right, py(al.value)); g.stroke();
    if (al.text) { g.fillStyle = al.color || '#ff0000'; g.fillText(al.text, left + 2, py(al.value) - 2); }
  }
  for (i = 0; i < lines.length; i++) {
    var ls = lineStyles[i] || {}, pts = lines[i];
    g.strokeStyle = g.fillStyle = ls.color || '#0564f0'; g.lineWidth = ls.width || 2;
    g.beginPath();
    for (j = 0; j < pts.length; j++) {
      if (j == 0) g.moveTo(px(pts[j][0]), py(pts[j][1])); else g.lineTo(px(pts[j][0]), py(pts[j][1]));
    }
    g.stroke();
    for (j = 0; j < pts.length && ls.dotSize; j++) g.fillRect(px(pts[j][0]) - ls.dotSize / 2, py(pts[j][1]) - ls.dotSize / 2, ls.dotSize, ls.dotSize);
    if (ls.name) g.fillText(ls.name, left + 10 + i * 90, top + 10);
  }
  g.lineWidth = 1;
}

function drawDots(style, dots, areas) {
  var g = chartCanvas(style), W = g.canvas.width, H = g.canvas.height;
  var left = 30, bottom = H - 20, right = W - 10, top = style.topBorder || 10, i;
  var maxX = 1, maxY = 1;
  for (i = 0; i < areas.length; i++) { maxX = Math.max(maxX, areas[i].x2); maxY = Math.max(maxY, areas[i].y2); }
  for (i = 0; i < dots.length; i++) { maxX = Math.max(maxX, dots[i][0]); maxY = Math.max(maxY, dots[i][1]); }
  function px(x) { return left + (right - left) * x / maxX; }
  function py(y) { return bottom - (bottom - top) * y / maxY; }
  for (i = 0; i < areas.length; i++) {
    var ar = areas[i];
    g.fillStyle = ar.color; g.fillRect(px(ar.x1), py(ar.y2), px(ar.x2) - px(ar.x1), py(ar.y1) - py(ar.y2));
  }
  g.strokeStyle = '#808080'; g.beginPath(); g.moveTo(left, top); g.lineTo(left, bottom); g.lineTo(right, bottom); g.stroke();
  for (i = 0; i < dots.length; i++) {
    g.fillStyle = dots[i][2]; g.beginPath(); g.arc(px(dots[i][0]), py(dots[i][1]), dots[i][3] || 4, 0, 2 * Math.PI); g.fill();
  }
  g.fillStyle = '#000000';
  if (style.YAxisLabel) g.fillText(style.YAxisLabel, left + 2, top + 10);
  if (style.XAxisLabel) g.fillText(style.XAxisLabel, right - 60, bottom - 4);
}

function SetValues(values) {
  var rows = '';
  for (var k in values) rows += '<tr><td>' + k + '</td><td>' + values[k] + '</td></tr>';
  document.getElementById('values').innerHTML = rows;
}

// Renders the result JSON that the exporter puts into index.html as resultData.
(function () {
  var r = resultData;
  var html = '';
  if (r.error_message) {
    html += '<p class="error">' + escapeHtml(r.error_message) + '</p>';
  }
  html += '<h1>' + escapeHtml(r.header) + '</h1>';
  if (r.title) {
    html += '<p>' + escapeHtml(r.title) + '</p>';
  }
  if (r.score) {
    html += '<p class="score">' + escapeHtml(r.score.value) + ' ' + escapeHtml(r.score.unit) + '</p>'
      + '<p>' + escapeHtml(r.score.name) + '</p>';
  }
  var sections = [
    ['Scores', r.subScores], ['Result details', r.resultDetails], ['Settings', r.settings],
    ['OpenCL', r.openCLs], ['CPU', r.cpuInfo], ['General', r.generalInfo]
  ];
  sections.forEach(function (s) {
    if (s[1] && s[1].length) {
      html += '<h2>' + s[0] + '</h2>' + rowsTable(s[1]);
    }
  });
  [['GPU', r.gpuInfo], ['Storage', r.storageInfo], ['Battery', r.batteryInfo]].forEach(function (s) {
    (s[1] || []).forEach(function (group) {
      html += '<h2>' + s[0] + ' ' + escapeHtml(group.name) + '</h2>' + rowsTable(group.values);
    });
  });
  document.getElementById('result').innerHTML = html;
})();

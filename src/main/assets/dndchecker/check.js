// Cloze result, shared by dndchecker/DndChecker.html and dndcheckerMulti/DndCheckerMulti.html.
// Query as built by Test: check (per gap "1"/"0" per part, parts joined with ___, gaps ended by
// ","), question (split on bORDER like the client; gap = given parts joined with ___, or
// underscores if empty), color (RRGGBB), optional type=cloze2. With check empty the text is the
// solution and is shown in color. When drawn it navigates to "?OffsetHeight=<px>" (Test intercepts).
(function () {
  var p = new URLSearchParams(location.search);
  var color = /^[0-9A-Fa-f]{6}$/.test(p.get('color')) ? '#' + p.get('color') : '';
  var pieces = (p.get('question') || '').split('bORDER').slice(1, -1);
  var gaps = pieces.filter(function (s, i) { return i % 4 == 2; });
  var empty = function (s) { return /^_+$/.test(s); };
  var marks = p.get('check') ? p.get('check').split(',') : null;
  // Test sends an empty check too when no gap was ever reported: then all gaps are underscores.
  if (!marks && gaps.length && gaps.every(empty)) marks = [];
  var html = '', k = 0;
  pieces.forEach(function (s, i) {
    if (i % 4 == 0) html += s;
    else if (i % 4 == 2) html += '<span class="gap" id="g' + k++ + '"></span>';
  });
  var text = document.getElementById('text');
  text.innerHTML = html;
  if (!marks && color) text.style.color = color;
  gaps.forEach(function (s, k) {
    var gap = document.getElementById('g' + k);
    if (!marks) {
      gap.className += ' solution';
      gap.textContent = s.split('___').join(p.get('type') == 'cloze2' ? ' / ' : ', ');
      return;
    }
    if (color) gap.style.backgroundColor = color;
    var m = (marks[k] || '').split('___');
    (empty(s) ? [s] : s.split('___')).forEach(function (part, j) {
      if (j) gap.appendChild(document.createTextNode(', '));
      var e = document.createElement('span');
      e.className = m[j] == '1' ? 'right' : 'wrong';
      e.textContent = part;
      gap.appendChild(e);
    });
  });
  addEventListener('load', function () {
    if (!/OffsetHeight/.test(location.search)) location.href = '?OffsetHeight=' + document.body.offsetHeight;
  });
})();

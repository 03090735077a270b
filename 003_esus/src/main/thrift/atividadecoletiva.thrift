// Ficha de atividade coletiva (FAC).
include "common.thrift"

namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.atividadecoletiva

struct ParticipanteRowItemThrift {
	1: optional string cnsParticipante;
	2: optional string cpfParticipante;
	3: optional bool stCidadaoNaoPossuiCpf;
	4: optional i64 justificativaCidadaoNaoPossuiCpf;
	5: optional i64 dataNascimento;
	6: optional i64 sexo;
	7: optional bool avaliacaoAlterada;
	8: optional bool cessouHabitoFumar;
	9: optional bool abandonouGrupo;
	10: optional double altura;
	11: optional double peso;
}

struct ProfissionalCboRowItemThrift {
	1: optional string cnsProfissional;
	2: optional string codigoCbo2002;
}

struct FichaAtividadeColetivaThrift {
	1: optional common.UnicaLotacaoHeaderThrift headerTransport;
	2: optional string uuidFicha;
	3: optional i32 tbCdsOrigem;
	4: optional string cnesLocalAtividade;
	5: optional string outraLocalidade;
	6: optional string inep;
	7: optional i64 turno;
	8: optional i64 atividadeTipo;
	9: optional list<i64> temasParaReuniao;
	10: optional list<i64> publicoAlvo;
	11: optional list<i64> temasParaSaude;
	12: optional list<i64> praticasEmSaude;
	13: optional string procedimento;
	14: optional bool pseEducacao;
	15: optional bool pseSaude;
	16: optional i32 numParticipantes;
	17: optional i32 numAvaliacoesAlteradas;
	18: optional list<ParticipanteRowItemThrift> participantes;
	19: optional list<ProfissionalCboRowItemThrift> profissionais;
}

// Ficha de atendimento domiciliar (FAD).
include "common.thrift"

namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentodomiciliar

struct FichaAtendimentoDomiciliarChildThrift {
	1: optional i64 turno;
	2: optional string cnsCidadao;
	3: optional string cpfCidadao;
	4: optional bool stCidadaoNaoPossuiCpf;
	5: optional i64 justificativaCidadaoNaoPossuiCpf;
	6: optional i64 dataNascimento;
	7: optional i64 sexo;
	8: optional i64 localAtendimento;
	9: optional i64 tipoAtendimento;
	10: optional i64 atencaoDomiciliarModalidade;
	11: optional list<i64> condicoesAvaliadas;
	12: optional list<string> procedimentos;
	13: optional list<common.ProblemaCondicaoThrift> problemasCondicoes;
	14: optional i64 condutaDesfecho;
}

struct FichaAtendimentoDomiciliarMasterThrift {
	1: optional common.VariasLotacoesHeaderThrift headerTransport;
	2: optional string uuidFicha;
	3: optional i32 tpCdsOrigem;
	4: optional list<FichaAtendimentoDomiciliarChildThrift> atendimentosDomiciliares;
}
